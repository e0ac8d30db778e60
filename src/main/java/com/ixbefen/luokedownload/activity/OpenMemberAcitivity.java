/*
 * Lets the user buy or activate a membership. On creation it registers with EventBus, fetches
 * plans and payment modes from the server, fills the two plan cards and the payment-mode list, and
 * selects the first plan by default. Tapping a plan card sets mShopId and mFakaLink, while PayData
 * events set mPayId and mChannel, and the pay button sends all three to create an order. After
 * payment or code activation, getMemberData reads the membership type again, stores it under the
 * "ismember" setting, posts it over EventBus and updates the status text.
 */
package com.ixbefen.luokedownload.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ThreadUtils;
import com.efs.sdk.base.core.util.Log;
import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.adapter.MemberPayAdapter;
import com.ixbefen.luokedownload.baseActivity.BaseAcitivityXp;
import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.baseActivity.SaverPhoto;
import com.ixbefen.luokedownload.finalData.PayData;
import com.ixbefen.luokedownload.interfaces.jsonData;
import com.ixbefen.luokedownload.util.Json;
import com.ixbefen.luokedownload.util.RegisterLoginData;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpenMemberAcitivity extends AppCompatActivity {
      /**
       * Plan ids in server order; indices 0 and 1 belong to the plan cards select_money1 and
       * select_money2.
       */
      private List<String> shopId = new ArrayList<>();
      /**
       * Plan id sent with create_order; set to the first plan once the shop list loads, then
       * changed by the plan cards.
       */
      private String mShopId;
      /**
       * Payment id and channel sent with the order; only the PayData subscriber assigns them, so
       * they stay null until an event arrives.
       */
      private String mPayId;
      private String mChannel;
      /**
       * Link opened when order creation returns a code other than 200; it always follows the
       * selected plan.
       */
      private String mFakaLink;
      private List<String> mMoney = new ArrayList<>();
      private TextView mTextView;
      private TextView mTextShifu;
      /**
       * Payment modes parsed from payMode, each holding name, payId and the first channel; handed
       * to the adapter.
       */
      private List<PayData> mList = new ArrayList<>();
      /**
       * Plans parsed from shops, parallel to shopId by index, each holding money and fakaLink.
       */
      private List<PayData> mShopData = new ArrayList<>();
      /**
       * Static fields, so these popups can be reached without an instance of this activity.
       */
      public static BasePopupView mPopupPay;
      public static BasePopupView mPopupSave;
    /**
     * Wires the views and click handlers, then sets the status text from the stored level; the
     * plan data arrives later through getShopList's callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_member_acitivity);
        ImageView member_select1 = findViewById(R.id.member_select1);
        ImageView member_select2 = findViewById(R.id.member_select2);
         mTextView =  findViewById(R.id.open_member_text3);
      mTextShifu = findViewById(R.id.shifu_text2);
        // EventBus delivers events only to registered subscribers, so registering here lets the
        // PayData handler receive the payment-mode choice.
        EventBus.getDefault().register(this);
        fullScreen();
        // Asynchronous; the plan and payment lists stay empty until its callback runs, so the plan
        // cards have nothing to read before then.
        getShopList();

        findViewById(R.id.pay_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The loading indicator shown here is closed in every branch of the shopPayOrder
               // callback.
               BaseAcitivityXp.showLading(v.getContext());
              shopPayOrder(v);

            }
        });
        findViewById(R.id.select_money1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses index 0 here and index 1 in the second card, matching the indices
                // getShopList uses to fill member_money1 and member_money2.
                mShopId = shopId.get(0);
                    mFakaLink = mShopData.get(0).fakaLink;
                    mTextShifu.setText(mShopData.get(0).money );
                    // The two images swap, so the selected card shows member_image_bg and the
                    // other shows member_image_bg2.
                    member_select1.setImageResource(R.mipmap.member_image_bg);
                    member_select2.setImageResource(R.mipmap.member_image_bg2);
            }
        });
        findViewById(R.id.select_money2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShopId = shopId.get(1);
                mTextShifu.setText(mShopData.get(1).money );
                mFakaLink = mShopData.get(1).fakaLink;
                member_select1.setImageResource(R.mipmap.member_image_bg2);
                member_select2.setImageResource(R.mipmap.member_image_bg);
            }
        });
        findViewById(R.id.activation_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens a text input popup for an activation code; the popup is destroyed on
                // dismiss and opens the soft keyboard.
                new XPopup.Builder(v.getContext()) .hasStatusBarShadow(false).isDestroyOnDismiss(true)
                        .autoOpenSoftInput(true).isDarkTheme(false).isViewMode(true)
                        .asInputConfirm("请输入激活码", null, null,null ,
                                new OnInputConfirmListener() {
                                    @Override
                                    public void onConfirm(String text) {
                                        // An empty code is rejected locally with a toast, and no
                                        // request is sent.
                                        if (!text.equals("")){
                                            RegisterLoginData.activateCode(OpenMemberAcitivity.this, text, new jsonData() {
                                                @Override
                                                public void getJsonData(String data) {
                                                    Object o = Json.newJSONObject(data);
                                                    String massge = Json.getString(o, "msg");
                                                    Log.e("cardTightActivity123",data+"--->"+massge);
                                                 // Success is recognised only by this exact server
                                                 // message. The level is stored as "2" first, then
                                                 // getMemberData asks the server for the real type
                                                 // and may overwrite it.
                                                 if (massge.equals("激活成功")){
                                                     FileUtils.saveSetting("ismember",
                                                             "2", getBaseContext());
                                                     getMemberData(v.getContext());
                                                 }
                                                  // The toast goes through runOnUiThread so it runs on
                                                  // the main thread, and it shows the server message
                                                  // whether or not activation succeeded.
                                                  runOnUiThread(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          Toast.makeText(OpenMemberAcitivity.this,massge,Toast.LENGTH_SHORT).show();
                                                      }
                                                  });
                                                }
                                            });
                                        }else {
                                            Toast.makeText(OpenMemberAcitivity.this,"请输入激活码",Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }).show();
            }
        });
        // Maps the stored "ismember" value to the status text: "0" ordinary, "1" annual, "2"
        // lifetime. Any other value leaves the layout's text in place.
        if(FileUtils.readSettingFile("ismember",
                getBaseContext()).equals("0")){
              mTextView.setText("普通会员");
        }else if (FileUtils.readSettingFile("ismember",
                getBaseContext()).equals("1")){
              mTextView.setText("你已是年费会员");
        }else if (FileUtils.readSettingFile("ismember",
                getBaseContext()).equals("2")){
              mTextView.setText("你已是终身会员");
        }
    }


    /**
     * Runs on the main thread for every PayData posted to the bus. The events that getMemberData
     * posts also reach it, so mPayId and mChannel take whatever payId and channel those objects
     * carry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  PayData(PayData payData){
        this.mPayId = payData.payId;
        this.mChannel = payData.channel;
    }
    /**
     * Asks the server for the current membership and maps its type to a stored level: lifetime
     * "2", annual "1", ordinary "0". Each branch saves the level, posts a PayData carrying
     * nameMember to subscribers, and updates mTextView. The two paid branches also show a
     * confirmation popup on the UI thread. A non-200 code or an unknown type changes nothing.
     */
    private void getMemberData(Context context){
        RegisterLoginData.getMemberData(context,"http://app.vip-shop.example/api/vip/getVipInfo", new jsonData() {
            @Override
            public void getJsonData(String data) {
                Object o = Json.newJSONObject(data);
                String code = Json.getString(o, "code");
              if (code.equals("200")){
                  Object data1 = Json.getObj(o, "data");
                  String type = Json.getString(data1, "type");
                  String time = Json.getString(data1, "time");
                  // The type is compared to the exact Chinese labels the server returns, the same
                  // labels used for the status text.
                  if (type.equals("终身会员")){
                      FileUtils.saveSetting("ismember",
                              "2", context);
                          PayData payData = new PayData();
                          payData.nameMember = "终身会员";
                          EventBus.getDefault().post(payData);
                         ThreadUtils.runOnUiThread(new Runnable() {
                             @Override
                             public void run() {
                                 mTextView.setText("你已是终身会员");
                                 new XPopup.Builder(context)
                                         .dismissOnTouchOutside(false)
                                         .isDestroyOnDismiss(true)
                                         .asConfirm("提示", "已成功开通,感谢你的支持", "", "确定", null, null, false)
                                         .show();
                             }
                         });
                  }else if (type.equals("年费会员")){
                      FileUtils.saveSetting("ismember",
                              "1", context);
                          PayData payData = new PayData();
                          payData.nameMember = "年费会员";
                          EventBus.getDefault().post(payData);
                         ThreadUtils.runOnUiThread(new Runnable() {
                             @Override
                             public void run() {
                                 mTextView.setText("你已是年费会员");
                                 new XPopup.Builder(context)
                                         .dismissOnTouchOutside(false)
                                         .isDestroyOnDismiss(true)
                                         .asConfirm("提示", "已成功开通,感谢你的支持", "", "确定", null, null, false)
                                         .show();
                             }
                         });

                  }else  if (type.equals("普通会员")){
                      FileUtils.saveSetting("ismember",
                              "0", context);
                          PayData payData = new PayData();
                          payData.nameMember = "普通会员";
                          EventBus.getDefault().post(payData);
                              mTextView.setText("普通会员");
                  }

              }
            }
        });
    }



    /**
     * Creates an order for the selected plan and payment mode. On code 200, the returned pay
     * string decides the flow. A value with the prefix checked below is shown in a SaverPhoto
     * popup, and closing that popup asks whether payment finished. Any other value is opened with
     * ACTION_VIEW, and the question follows after a delay. Any other code opens the plan's
     * fakaLink instead.
     */
    private  void shopPayOrder(View v) {
        RegisterLoginData.shopPayOrderData(OpenMemberAcitivity.this,
                "http://app.vip-shop.example/api/vip/create_order",
                mShopId, mPayId, mChannel, new jsonData() {

                    @Override
                    public void getJsonData(String data) {
                        Log.e("shopPayOrderData",data);

                        // The response is expected to carry code and data.pay; only the string
                        // form of code is compared.
                        Object o = Json.newJSONObject(data);
                        String code = Json.getString(o, "code");
                        if (code.equals("200")) {
                            Object data1 = Json.getObj(o, "data");
                            String pay = Json.getString(data1, "pay");

                            // Only pay strings with this prefix are shown in the app's own popup;
                            // every other value is handed to an external viewer.
                            if (pay.startsWith("https://payjs.cn")){
                                // Popup creation and closing the loader are posted to the UI
                                // thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        BaseAcitivityXp.closeLading(v.getContext());
                                       mPopupSave = new XPopup.Builder(v.getContext())
                                                .moveUpToKeyboard(false).hasShadowBg(true).isClickThrough(false)
                                                .isDestroyOnDismiss(false)
                                                .asCustom(new SaverPhoto(OpenMemberAcitivity.this,pay){
                                                    @Override
                                                    protected void onDismiss() {
                                                        super.onDismiss();
                                                        // Dismissing the popup in any way starts the payment
                                                        // question with no delay.
                                                        handle(v,0);
                                                    }
                                                })
                                                .show();
                                    }
                                });
                            }else {
                                BaseAcitivityXp.closeLading(v.getContext());
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(pay));
                                v.getContext().startActivity(intent);
                                // For the external flow, the 3000 ms delay gives the user time to
                                // leave for the payment page before the question is built.
                                handle(v,3000);
                            }
                        }else {
                            // A failed order falls back to the selected plan's fakaLink, which is
                            // the first plan unless a card was tapped.
                            BaseAcitivityXp.closeLading(v.getContext());
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(OpenMemberAcitivity.this.mFakaLink));
                            v.getContext().startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Posts a task to the main looper that sleeps for delay milliseconds and then shows a confirm
     * popup asking whether payment is done. The popup cannot be dismissed by touching outside.
     * Both buttons call getMemberData, so the server's answer decides the membership shown, not
     * the button pressed.
     */
    private void handle(View v, long delay) {
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The sleep runs inside the posted task, so with delay 3000 the
                            // question appears about three seconds after handle is called.
                            Thread.sleep(delay);
                            mPopupPay = new XPopup.Builder(v.getContext())
                                    .dismissOnTouchOutside(false)
                                    .isDestroyOnDismiss(true)
                                    .asConfirm("提示", "是否支付完？", "未支付", "已支付", new OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            getMemberData(v.getContext());
                                        }
                                    }, new OnCancelListener() {
                                        @Override
                                        public void onCancel() {
                                            getMemberData(v.getContext());
                                        }
                                    }, false);

                            mPopupPay.show();

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Loads plans and payment modes from one response and fills the parallel lists. The shopId and
     * mShopData entries share an index, so shop i gives shopId[i] and mShopData[i]. The price
     * label, plan cards and payment-mode list are filled on the UI thread afterwards. A non-200
     * code leaves everything empty.
     */
    private  void getShopList() {
        RegisterLoginData.getMemberData(OpenMemberAcitivity.this, "http://app.vip-shop.example/api/vip/getShops", new jsonData() {
            @Override
            public void getJsonData(String data) {
                Object o = Json.newJSONObject(data);
          Log.e("RegisterLoginData123",data);
                String code = Json.getString(o, "code");
                if (code.equals("200")) {
                    Object shops = Json.getArray(o, "shops");
                    Object payMode = Json.getArray(o, "payMode");
                    for (int i = 0; i < Json.getArrayLength(shops); i++) {
                        Object obj = Json.getArrayObj(shops, i);
                        PayData payData = new PayData();
                        String name = Json.getString(obj, "name");
                        String money = Json.getString(obj, "money");
                        payData.money = money;
                        payData.fakaLink =Json.getString(obj, "fakaLink");
                        String id = Json.getString(obj, "id");
                        OpenMemberAcitivity.this.shopId.add(id);
                        mShopData.add(payData);
                        // Reassigned on every iteration, but always to index 0, so after the loop
                        // the default selection is the first plan.
                        mShopId = OpenMemberAcitivity.this.shopId.get(0);
                        mFakaLink = mShopData.get(0).fakaLink;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the first plan's price as the amount to pay, matching the
                            // default selection.
                            mTextShifu.setText(mShopData.get(0).money);
                        }
                    });
                    for (int i = 0; i < Json.getArrayLength(payMode); i++) {
                        PayData payData = new PayData();
                        Object obj = Json.getArrayObj(payMode, i);
                        payData.name = Json.getString(obj, "name");
                        payData.payId = Json.getString(obj, "id");
                        // Only the first element of each mode's channels array is kept as its
                        // channel.
                        payData.channel =
                                Json.getArrayString(Json.getArray(
                                obj, "channels"), 0);
                        mList.add(payData);
                    }
                    // The list is built only after both loops have run, because the adapter
                    // receives the payment modes and the plans together.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingRecyclerView();
                            TextView money1 = findViewById(R.id.member_money1);
                            TextView money2 = findViewById(R.id.member_money2);
                            // Prices for the two plan cards come from indices 0 and 1, in the same
                            // order as shopId.
                            money1.setText(mShopData.get(0).money);
                            money2.setText(mShopData.get(1).money);
                        }
                    });
                }
            }
        });
    }

    /**
     * Lets the content draw under the status bar and makes that bar transparent; these flags
     * change layout only and do not hide the bars.
     */
    private void fullScreen() {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
    /**
     * Creates a new adapter with a vertical LinearLayoutManager, hands it the payment modes and
     * plans, and refreshes it. It is called from getShopList's UI-thread callback.
     */
    private void loadingRecyclerView() {
      RecyclerView recyclerView = findViewById(R.id.member_pay_recycler);
      MemberPayAdapter recyclerAdapter = new MemberPayAdapter();
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      recyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.setData(mList,mShopData);
      recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

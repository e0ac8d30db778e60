package com.ixbefen.luokedownload.finalData;

/**
 * A shop plan, a pay mode or a membership result, posted on EventBus.
 */
public class PayData {
    public String payId;
    public String channel;
    public String money;
    public String fakaLink;
    public String name;
    public String nameMember;
}

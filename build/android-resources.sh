#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved, puts their classes on the class path, and runs Debian's
# aapt over the app's, the stand-ins' and the AARs' resources: R.java for every package that has
# resources, and the compiled resources (resources.ap_) that Robolectric reads.
set -euo pipefail
T=$1
BASE=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

main=$(tr ':' '\n' < "$T/aars-main.txt" | sort -u)
test_only=$(comm -13 <(echo "$main") <(tr ':' '\n' < "$T/aars-test.txt" | sort -u))

unpack() { # aar, classes dir
  local aar=$1 out=$2 dir="$T/aars/$(basename "$1" .aar)"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    find "$out" -name module-info.class -delete
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      python3 "$BASE/build/aapt1-res.py" "$dir/res" "$dir/res-aapt1"
    fi
    touch "$dir/.done"
  fi
  echo "$dir"
}

res_args=(-S "$BASE/src/main/res")
[ -d "$BASE/stubs/res" ] && res_args+=(-S "$BASE/stubs/res")
packages=(com.garrodex.appupdate com.dueeeke.videocontroller)
for aar in $main; do
  dir=$(unpack "$aar" "$T/classes")
  if [ -d "$dir/res-aapt1" ]; then res_args+=(-S "$dir/res-aapt1"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in $test_only; do unpack "$aar" "$T/test-classes" > /dev/null; done

assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.ixbefen.luokedownload
PROPS

#!/usr/bin/env bash
# Android's part of the Maven build: unpacks the libraries' aars (classes for javac and Robolectric),
# runs Debian's aapt2 over their resources and src/main/res, writes R for the app and each library
# package, and the config through which Robolectric loads the app's manifest and resources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
APP=com.syvinor.applocker
# packages whose R is checked in under src/main/java
KEEP=" $APP androidx.cardview androidx.lifecycle.runtime androidx.lifecycle.viewmodel.savedstate com.belranex.widget.lock "
mkdir -p $T/aar $T/flat $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/assets

# unpack <aar list file> <class dir>: prints each unpacked aar's folder
unpack() {
  for aar in $(tr ':' ' ' < "$1"); do
    d=$T/aar/$(basename "$aar" .aar)
    [ -d "$d" ] || unzip -qo "$aar" -d "$d"
    if [ ! -e "$2/.aar-$(basename "$d")" ]; then
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && { unzip -qo "$j" -x 'META-INF/*' -d "$2" 2>&1 | grep -v 'caution: excluded' || true; }
      done
      touch "$2/.aar-$(basename "$d")"
    fi
    echo "$d"
  done
}
main=$(unpack $T/aars-main.txt $T/classes)
tr ':' '\n' < $T/aars-main.txt > $T/aars-main.lst
tr ':' '\n' < $T/aars-test.txt | grep -vxFf $T/aars-main.lst > $T/aars-test-only.lst || true
tr '\n' ':' < $T/aars-test-only.lst > $T/aars-test-only.txt
unpack $T/aars-test-only.txt $T/test-classes > /dev/null

# the libraries' resources, dependencies first (Maven lists them after their users)
libs=()
for d in $(echo "$main" | tac); do
  [ -d "$d/res" ] || continue
  z=$T/flat/$(basename "$d").zip
  [ -f "$z" ] || aapt2 compile --dir "$d/res" -o "$z"
  libs+=(-R "$z")
done
rm -f $T/flat/app.zip
aapt2 compile --dir src/main/res -o $T/flat/app.zip
rm -rf $T/generated-sources/r/*
aapt2 link -o $T/resources.ap_ -I $FW --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${libs[@]}" -R $T/flat/app.zip --java $T/generated-sources/r --output-text-symbols $T/R.txt \
  --extra-packages com.clockbyte.admobadapter

# one slim R per library package: the names in the aar's R.txt, with the app's final values
for d in $main; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  case "$KEEP" in *" $pkg "*) continue;; esac
  out=$T/generated-sources/r/${pkg//.//}/R.java
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; line[k] = $0; next }
    { k = $2 " " $3; if (k in line && !(k in seen)) { seen[k] = 1; print line[k] } }
  ' $T/R.txt "$d/R.txt" | sort -k2,2 -s | awk -v pkg="$pkg" '
    BEGIN { print "package " pkg ";\npublic final class R {" }
    $2 != type { if (type != "") print "  }"; type = $2; print "  public static final class " type " {" }
    $1 == "int" { print "    public static final int " $3 " = " $4 ";" }
    $1 == "int[]" { v = $0; sub(/^[^{]*/, "", v); print "    public static final int[] " $3 " = " v ";" }
    END { if (type != "") print "  }"; print "}" }
  ' > "$out"
done

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP
EOF

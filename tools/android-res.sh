#!/usr/bin/env bash
# Runs at generate-sources, after maven-dependency-plugin copied every AAR (direct and transitive)
# into target/aar-files/.
#  1. sanitises library res/ so API-29 aapt can compile it (tools/sanitize_res.py)
#  2. runs aapt once over app res + all library res -> R.java for app + every library package,
#     plus target/aapt/resources.ap_ (binary resources + manifest) for Robolectric
#  3. extracts each AAR's classes.jar and libs/*.jar into target/classes (output dir = always on compile + test classpath)
set -euo pipefail
BASEDIR=$1; BUILD=$2; APP_PKG=$3; SKIP_R=${4:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AARS=$BUILD/aars; OUT=$BUILD/aapt; GEN=$BUILD/generated-sources/r; CLS=$BUILD/classes
rm -rf "$OUT" "$GEN" "$AARS"; mkdir -p "$OUT/assets" "$GEN" "$CLS" "$AARS"
for f in "$BUILD"/aar-files/*.aar; do
  d="$AARS/$(basename "$f" .aar)"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
done
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

res_args=(-S "$BASEDIR/src/main/res"); pkgs=()
for d in "$AARS"/*/; do
  [ -d "$d" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && [[ ",$SKIP_R," != *",$p,"* ]]; then pkgs+=("$p"); fi
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$CLS" && jar xf "$j"); fi
  done
done
rm -rf "$CLS/module-info.class" "$CLS/META-INF/versions"
# make library res digestible for API-29 aapt (aapt2-only syntax, API 30+ attributes)
python3 "$(dirname "$0")/sanitize_res.py" $(printf '%s\n' "${res_args[@]}" | grep -v '^-S$' | tail -n +2)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
cp "$BASEDIR/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
[ -d "$BASEDIR/src/main/assets" ] && cp -r "$BASEDIR/src/main/assets/." "$OUT/assets/"
# android:lStar (API 31, id from android.R.attr.lStar) is used in unqualified res of androidx.core
# >= 1.7 and its code reads R.styleable.ColorStateListItem_android_lStar, so it must not be stripped:
# build a tiny 'android' (0x01) package defining it and pass it as a second -I.
FWX=$OUT/framework-extra; mkdir -p "$FWX/res/values"
printf '%s\n' '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$FWX/AndroidManifest.xml"
printf '%s\n' '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$FWX/res/values/public.xml"
aapt package -f -x -M "$FWX/AndroidManifest.xml" -S "$FWX/res" -F "$FWX/framework-extra.apk"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors --custom-package "$APP_PKG" \
  ${extra:+--extra-packages "$extra"} \
  -M "$BASEDIR/src/main/AndroidManifest.xml" -I "$FRAMEWORK" -I "$FWX/framework-extra.apk" \
  "${res_args[@]}" -A "$OUT/assets" -J "$GEN" -F "$OUT/resources.ap_" 2>&1 \
  | { grep -v 'ResTable_typeSpec entry count inconsistent\|is beyond type entryCount' || true; }

#!/usr/bin/env bash
# Links the app's resources with every AAR's res/ through Debian's aapt: writes R.java for the app's
# package and each library package, the resource apk, and Robolectric's test_config.properties;
# puts the AARs' classes on the class path.
# Usage: resources.sh <dir of unpacked AARs> <target dir>
set -euo pipefail
aars=$1; target=$2; base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
res_copy=$target/aar-res; gen=$target/generated-sources/r; apk=$target/resources.ap_
mkdir -p "$res_copy" "$gen" "$target/robolectric-config/com/android/tools"

res_args=(-S "$base/src/main/res"); packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}; [ -f "$dir/.unzipped" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; touch "$dir/.unzipped"
done
# The AARs' classes: on the main class path through target/classes; the test monitor on the test one.
for dir in "$aars"/*/; do
  out=$target/classes; [ "$(basename "$dir")" = monitor ] && out=$target/test-classes
  [ -f "$dir/.classes-done" ] && continue
  mkdir -p "$out"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$out"; fi
  done
  touch "$dir/.classes-done"
done
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  [ -d "$dir/res" ] || continue
  copy=$res_copy/$name
  if [ ! -d "$copy" ]; then
    # aapt v1 refuses three forms in these libraries' resources: rewrite them in a copy.
    cp -r "$dir/res" "$copy.tmp"
    find "$copy.tmp" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
      's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
       s/<attr format="[^"]*"(\s+name="android:)/<attr$1/g;
       s/(<attr\s[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g' {} +
    find "$copy.tmp" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    mv "$copy.tmp" "$copy"
  fi
  res_args+=(-S "$copy")
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'menu.quor' | paste -sd: -)
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" -I "$framework" --extra-packages "$extra" -F "$apk"

cat > "$target/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=menu.quor
PROPS

#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars, puts their classes on the class path
# (target/classes), and runs aapt once over the app's res and every library's res to make R.
set -euo pipefail
base=${1:-.}
cd "$base"
out=target
aars=$out/aars
un=$out/aar
mkdir -p "$un" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
# Served libraries still built on the old support library are rewritten to androidx (Jetifier).
jetify=()
for aar in "$aars"/*.aar; do
  case $(basename "$aar") in
    recyclerview-swipe-*|refresh-*|okdownload-*|okhttp-*|sqlite-*|zxing-android-embedded-*)
      [ "$aar" -nt "$aar.jetified" ] && jetify+=("$aar" "$aar.jetified") ;;
  esac
done
if [ ${#jetify[@]} -gt 0 ]; then
  java -cp "$(ls "$out"/jetifier/*.jar | tr '\n' ':')" build/Jetify.java "${jetify[@]}"
fi
res_args=()
pkgs=()
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  [ -f "$aar.jetified" ] && aar=$aar.jetified
  dir=$un/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
    for j in "$dir"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$out/classes" -x 'META-INF/*'; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]:-}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.apk"
top=$(pwd)
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$top/$out/resources.apk
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.miracletek.game
PROPS

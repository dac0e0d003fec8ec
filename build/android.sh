#!/usr/bin/env bash
# Android side of the Maven build (called by the pom in generate-sources and generate-test-resources).
#   main: unpacks the AARs' classes into target/classes, merges their resources with src/main/res,
#         makes R.java for the app and every AAR package with Debian's aapt, and the resources apk.
#   test: unpacks test-only AARs into target/test-classes and writes Robolectric's test_config.properties
#         (the manifest too, so that Robolectric registers the manifest's receivers).
set -euo pipefail
mode=$1; base=$2; target=$base/target
fw=/usr/share/android-framework-res/framework-res.apk

unpack_classes() { # aar-file dest-dir
  local tmp; tmp=$(mktemp -d)
  unzip -q -o "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
  done
  rm -rf "$tmp" "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA "$2"/META-INF/versions
}

if [ "$mode" = test ]; then
  mkdir -p "$target/test-classes/com/android/tools"
  find "$target/aars/test" -name '*.aar' | sort | while read -r aar; do
    rel=${aar#$target/aars/test/}
    [ -f "$target/aars/main/$rel" ] || unpack_classes "$aar" "$target/test-classes"
  done
  cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.tortara.app
EOT
  exit 0
fi

stamp=$target/aars/.unpacked
res=$target/aar-res
aars=$(cd "$target/aars/main" && find . -name '*.aar' | sort)
if [ "$(cat "$stamp" 2>/dev/null)" != "$aars" ]; then
  rm -rf "$res"; mkdir -p "$res" "$target/classes"
  find "$target/aars/main" -name '*.aar' | sort | while read -r aar; do
    name=$(basename "$aar" .aar)
    unpack_classes "$aar" "$target/classes"
    d=$res/$name; mkdir -p "$d"
    unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    echo "$pkg" > "$d/package"
    # Debian's aapt (v1) reads no aapt2-only forms
    [ -d "$d/res" ] || continue
    rm -rf "$d"/res/values-v31
    find "$d/res" -path '*values*' -name '*.xml' | while read -r x; do
      sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
             -e 's#<attr name="android:lStar"\s*/>##g' "$x"
    done
  done
  echo "$aars" > "$stamp"
fi

args=(-M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -I "$fw" --auto-add-overlay)
pkgs=()
for d in "$res"/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(cat "$d/package"); [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx com.tortara.app | paste -sd: -)
mkdir -p "$target/generated-sources/r"
aapt package -f -m -J "$target/generated-sources/r" --extra-packages "$extra" "${args[@]}"
aapt package -f -F "$target/resources.apk" "${args[@]}"

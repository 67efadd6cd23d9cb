#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes or
# target/test-classes, resources beside them) and compiles the app's resources with Debian's aapt:
# R classes to target/generated-sources/r, the resource package to target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/aar/res"
resdirs=()
packages=jp.co.zenlanex.android.kappstore
for kind in main test; do
  [ "$kind" = main ] && out="$t/classes" || out="$t/test-classes"
  for aar in "$t/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    # a test AAR that main has too is already unpacked
    [ "$kind" = test ] && [ -e "$t/aar/main/$name.aar" ] && continue
    dir="$t/aar/res/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$out" -x "META-INF/*" >/dev/null 2>&1 || true
    done
    [ "$kind" = main ] || continue
    if [ -d "$dir/res" ]; then
      # aapt 1 wants <item type="id"> where newer AARs write <id>
      find "$dir/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      resdirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
      packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${resdirs[@]}" --extra-packages "$packages" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

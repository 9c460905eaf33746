#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources: lays out the sources that the pom builds, unpacks the AARs,
# runs Debian's aapt over the app's and the AARs' res, and writes Robolectric's test_config.properties.
# Usage: prepare-android.sh <basedir> [source paths under src/main/java to leave out...]
set -euo pipefail
BASE=$1; shift
T=$BASE/target; GEN=$T/generated-sources/r; FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# Sources: a hard-linked copy of src/main/java without the excluded files (both kotlinc and javac read it).
rm -rf "$T/java-src"; mkdir -p "$T"
cp -al "$BASE/src/main/java" "$T/java-src"
for excluded in "$@"; do rm -f "$T/java-src/$excluded"; done

STAMP=$T/prepare-android.stamp
if [ -f "$STAMP" ] && [ -z "$(find "$BASE/pom.xml" "$BASE/scripts" "$BASE/src/main/res" "$BASE/src/main/assets" \
      "$BASE/src/main/AndroidManifest.xml" "$T/aar-files" "$T/aar-test-files" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  exit 0
fi

rm -rf "$T/aar" "$T/aar-res" "$GEN" "$T/assets"
mkdir -p "$T/aar" "$T/aar-res" "$GEN" "$T/classes" "$T/test-classes/com/android/tools" "$T/assets"
S_ARGS=(); PKGS=()
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar); d=$T/aar/$name
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  for lib in "$d"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -d "$T/classes"; done
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  has_res=no
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then
    has_res=yes
    cp -r "$d/res" "$T/aar-res/$name"
    find "$T/aar-res/$name" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s{<id(\s+name="[^"]+")\s*/>}{<item type="id"$1/>}g; s{<id(\s+name="[^"]+")\s*>\s*</id>}{<item type="id"$1/>}g;
      s{\s*<attr\s+name="android:lStar"\s*/>}{}g; s{\s*<item\s+name="android:lStar"\s*>[^<]*</item>}{}g;'
    find "$T/aar-res/$name" -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's/\s+android:lStar="[^"]*"//g'
    S_ARGS+=(-S "$T/aar-res/$name")
  fi
  if [ -n "$pkg" ] && { [ $has_res = yes ] || [ -s "$d/R.txt" ]; }; then PKGS+=("$pkg"); fi
done
rm -rf "$T/classes/module-info.class" "$T/classes/META-INF/versions" "$T/classes/META-INF/MANIFEST.MF"

for aar in "$T"/aar-test-files/*.aar; do
  unzip -p "$aar" classes.jar > "$T/test-aar-classes.jar"
  unzip -q -o "$T/test-aar-classes.jar" -d "$T/test-classes"
done
rm -f "$T/test-aar-classes.jar" "$T/test-classes/module-info.class"

[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$T/assets/"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${S_ARGS[@]}" \
  -A "$T/assets" -I "$FRAMEWORK" -J "$GEN" -F "$T/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx com.quavidor.classic | paste -sd: -)"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.quavidor.classic
EOF
touch "$STAMP"

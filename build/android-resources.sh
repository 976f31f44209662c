#!/usr/bin/env bash
# Android build steps that Maven has no plug-in for here (run by exec-maven-plugin in generate-sources):
#  - unpacks the AARs that Maven resolved (target/aars.txt) and puts their classes on the class path
#    (test-only AARs into target/test-classes);
#  - builds ViewPagerIndicator from its served apklib, its support-library imports renamed to androidx;
#  - compiles each library's res/ and src/main/res with aapt2, links them against the framework's resources
#    into target/resources.ap_, writes the app's R (final ids) and an R for each library package;
#  - writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
BASE=$1 T=$2 FW=$3
AAPT2=${AAPT2:-aapt2}
AARS=$T/aar GEN_R=$T/generated-sources/r GEN_APKLIB=$T/generated-sources/apklib RC=$T/res-compiled
mkdir -p "$AARS" "$T/classes" "$T/test-classes" "$RC"
rm -rf "$GEN_R" "$GEN_APKLIB"; mkdir -p "$GEN_R" "$GEN_APKLIB"

# The package an AndroidManifest.xml names.
package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

libs=()   # "name|package|res dir|R.txt", dependencies first
unpack() { # $1 aar, $2 class output dir
  local aar=$1 name d
  name=$(basename "$aar" .aar); d=$AARS/$name
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    touch "$d/.done"
  fi
}
mapfile -t main_aars < <(tr : "\n" < "$T/aars.txt" | grep -v "^$" || true)
for aar in "${main_aars[@]}"; do
  unpack "$aar" "$T/classes"
  d=$AARS/$(basename "$aar" .aar)
  libs+=("$(basename "$aar" .aar)|$(package_of "$d/AndroidManifest.xml")|$d/res|$d/R.txt")
done
while read -r aar || [ -n "$aar" ]; do
  [ -n "$aar" ] || continue
  printf "%s\n" "${main_aars[@]}" | grep -qxF "$aar" && continue
  unpack "$aar" "$T/test-classes"
done < <(tr : "\n" < "$T/aars-test.txt")

# ViewPagerIndicator: sources and res from the apklib.
while read -r apklib || [ -n "$apklib" ]; do
  [ -n "$apklib" ] || continue
  d=$AARS/$(basename "$apklib" .apklib)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$apklib" -d "$d" -x 'libs/*'
  cp -r "$d/src/." "$GEN_APKLIB/"
  find "$GEN_APKLIB" -name '*.java' -exec sed -i \
    -e 's/android\.support\.v4\.view\.ViewPager/androidx.viewpager.widget.ViewPager/' \
    -e 's/android\.support\.v4\.view\.PagerAdapter/androidx.viewpager.widget.PagerAdapter/' \
    -e 's/android\.support\.v4\.view\./androidx.core.view./' \
    -e 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' {} +
  libs+=("$(basename "$apklib" .apklib)|$(package_of "$d/AndroidManifest.xml")|$d/res|")
done < <(tr : "\n" < "$T/apklibs.txt")

# Resources: libraries as overlays in dependency order, the app last.
link_args=()
for lib in "${libs[@]}"; do
  IFS='|' read -r name pkg res rtxt <<< "$lib"
  [ -d "$res" ] || continue
  z=$RC/$name.zip
  [ -f "$z" ] || "$AAPT2" compile --dir "$res" -o "$z"
  link_args+=(-R "$z")
done
rm -f "$RC/app.zip"
"$AAPT2" compile --dir "$BASE/src/main/res" -o "$RC/app.zip"
"$AAPT2" link -o "$T/resources.ap_" -I "$FW" --manifest "$BASE/src/main/AndroidManifest.xml" \
  --min-sdk-version 21 --target-sdk-version 29 --auto-add-overlay \
  --java "$GEN_R" --output-text-symbols "$T/R.txt" "${link_args[@]}" -R "$RC/app.zip"

# An R for each library package, with the ids of the linked table.
for lib in "${libs[@]}"; do
  IFS='|' read -r name pkg res rtxt <<< "$lib"
  [ -n "$pkg" ] && [ "$pkg" != rs.netlink.android ] || continue
  if [ -z "$rtxt" ]; then # apklib: all symbols of its own res
    rtxt=$RC/$name.R.txt
    "$AAPT2" link -o "$RC/$name.ap_" -I "$FW" --manifest "$AARS/$name/AndroidManifest.xml" --static-lib \
      --output-text-symbols "$rtxt" -R "$RC/$name.zip" --auto-add-overlay
  fi
  [ -s "$rtxt" ] || continue
  out=$GEN_R/${pkg//.//}/R.java
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; typ[k] = $1; next }
    { k = $2 " " $3; if (!(k in val) || seen[k]++) next; n[$2] = n[$2] "    public static " typ[k] " " $3 " = " val[k] ";\n" }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (t in n) print "  public static final class " t " {\n" n[t] "  }"
      print "}"
    }' "$T/R.txt" "$rtxt" | sed 's/= { \(.*\) };/= { \1 };/' > "$out"
done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=rs.netlink.android
EOF

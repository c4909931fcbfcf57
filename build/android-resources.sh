#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of the Android libraries (AARs) on the class
# paths, links src/main/res with the libraries' resources through Debian's aapt, writes the R
# classes of the app and of each library, and the config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r $T/res-out
main_aars=$(tr ':' '\n' < $T/aars-main.txt | grep . || true)
test_aars=$(tr ':' '\n' < $T/aars-test.txt | grep . || true)

# Classes: a library used at run time goes to target/classes, a test-only one to target/test-classes.
unpack_classes() { # aar, destination
  local tmp; tmp=$(mktemp -d)
  unzip -qo "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -x "META-INF/MANIFEST.MF" "META-INF/*.SF" "META-INF/*.RSA" -d "$2" 2>/dev/null || [ $? -eq 11 ]; }
  done
  rm -rf "$tmp"
}
stamp=$T/aar/.stamp
if [ ! -f $stamp ] || ! cmp -s $stamp <(cat $T/aars-main.txt $T/aars-test.txt); then
  rm -rf $T/aar && mkdir -p $T/aar
  for aar in $test_aars; do
    if grep -qxF "$aar" <<<"$main_aars"; then unpack_classes "$aar" $T/classes
    else unpack_classes "$aar" $T/test-classes; fi
  done
  # Resources of the run-time libraries, with what aapt (API 29) can't read taken out.
  for aar in $main_aars; do
    name=$(basename "$aar" .aar); dir=$T/aar/$name
    mkdir -p "$dir"
    unzip -qo "$aar" 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    if [ ! -s "$dir/R.txt" ] || [ ! -d "$dir/res" ]; then rm -rf "$dir"; continue; fi
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 > "$dir/package"
    find "$dir/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r perl -0pi -e '
      s#<item name="android:(lStar|windowSplashScreen\w*)".*?</item>\s*##gs;
      s#^.*android:(lStar|windowSplashScreen).*\n##mg;
      s#<id name="([^"]*)"\s*/>#<item name="$1" type="id"/>#g'
  done
  cat $T/aars-main.txt $T/aars-test.txt > $stamp
fi

# Link: one resources package for Robolectric and the app's R with every symbol.
res_args=(-S src/main/res)
packages=()
for dir in $T/aar/*/; do
  res_args+=(-S "$dir/res"); packages+=("$(cat "$dir/package")")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  "${res_args[@]}" -I $FRAMEWORK -J $T/generated-sources/r --output-text-symbols $T/res-out \
  -F $T/res-out/resources.ap_

# Each library's R holds the symbols of its own R.txt (of all AARs sharing its package), with the
# ids the app was linked with.
for pkg in $(cat $T/aar/*/package | sort -u); do
  out=$T/generated-sources/r/${pkg//.//}
  mkdir -p "$out"
  grep -lxF "$pkg" $T/aar/*/package | sed 's/package$/R.txt/' | xargs cat | sort -u | awk -v pkg="$pkg" '
    NR == FNR { key = $2 " " $3; line = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", line); val[key] = line; jt[key] = $1; next }
    { key = $2 " " $3; if (key in val) { body[$2] = body[$2] sprintf("    public static %s %s = %s;\n", jt[key], $3, val[key]) } }
    $2 == "styleable" && $3 == "ColorStateListItem_android_lStar" && ("styleable ColorStateListItem_lStar" in val) {
      body[$2] = body[$2] "    public static int ColorStateListItem_android_lStar = " val["styleable ColorStateListItem_lStar"] ";\n" }
    END {
      printf "package %s;\n\npublic final class R {\n", pkg
      for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
      print "}"
    }' $T/res-out/R.txt - > "$out/R.java"
done

# Robolectric's binary resource mode reads this from the test class path.
mkdir -p $T/test-classes/com/android/tools src/main/assets
cat > $T/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/res-out/resources.ap_
android_custom_package=com.drateza.app
CONF

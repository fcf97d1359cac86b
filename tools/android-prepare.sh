#!/usr/bin/env bash
# usage: android-prepare.sh TARGET_DIR MANIFEST RES_DIR ASSETS_DIR APP_PACKAGE
set -euo pipefail
TARGET=$1 MANIFEST=$2 RES=$3 ASSETS=$4 APP_PACKAGE=$5
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AARS=$TARGET/aar            # compile-scope AARs (copy-dependencies, useRepositoryLayout)
TEST_AARS=$TARGET/aar-test  # androidx.test AARs that Robolectric needs
ROUT=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_

need() { command -v "$1" >/dev/null || { echo "android-prepare: '$1' not found: apt-get install -y $2" >&2; exit 1; }; }
need unzip unzip
need "$AAPT" aapt
[ -f "$FRAMEWORK" ] || { echo "android-prepare: missing $FRAMEWORK: apt-get install -y android-framework-res" >&2; exit 1; }

# 1+2: unzip AARs, then their jars' classes into the output folders
unpack() { # AAR_ROOT CLASSES_OUT
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  find "$1" -name '*.aar' | sort | while IFS= read -r aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
    fi
    mark="$2/.aar-unpacked/$(echo "${aar#$1/}" | tr / _)"   # lives and dies with the output folder
    if [ ! -f "$mark" ] || [ "$aar" -nt "$mark" ]; then
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
      done
      mkdir -p "$2/.aar-unpacked"; touch "$mark"
    fi
  done
  # a module-info.class in target/classes would switch surefire to the module path; signatures would not match
  rm -f "$2/module-info.class" "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
}
unpack "$AARS" "$TARGET/classes"
unpack "$TEST_AARS" "$TARGET/test-classes"

# 3: aapt, unless its output is newer than every input (keeps R.java, so javac stays incremental)
if [ -f "$APK" ] && [ -d "$ROUT" ] && \
   [ -z "$(find "$MANIFEST" "$RES" "$ASSETS" "$AARS" "$0" -newer "$APK" 2>/dev/null | head -1)" ]; then
  echo "android-prepare: resources up to date"; exit 0
fi
args=()
if [ -d "$RES" ]; then args+=(-S "$RES"); fi   # the app's res first: on a clash the first -S wins
pkgs=()
if [ -d "$AARS" ]; then
  while IFS= read -r aar; do
    d=${aar%.aar}
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
    # an AAR whose R.txt is empty never reads its own R: no R.java for it (each is ~1 MB: javac time)
    if [ -f "$d/R.txt" ] && [ ! -s "$d/R.txt" ]; then continue; fi
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ]; then pkgs+=("$p"); fi
  done < <(find "$AARS" -name '*.aar' | sort)
fi
if [ -d "$ASSETS" ]; then args+=(-A "$ASSETS"); fi
extra=$( ((${#pkgs[@]})) && printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: - || true)

rm -rf "$ROUT"; mkdir -p "$ROUT"; rm -f "$APK"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" "${args[@]}" \
  -J "$ROUT" ${extra:+--extra-packages "$extra"} -F "$APK"
echo "android-prepare: $(find "$ROUT" -name R.java | wc -l) R.java ($APP_PACKAGE + AAR packages), resource apk $APK"

#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources):
#   bash build/aapt.sh <project basedir> <project build directory> <java.home>
# Needs: aapt and framework-res.apk (apt-get install -y aapt android-framework-res), and the
# JDK (its `jar` tool, and `java` to run build/MergeManifests.java).
# Reads the AAR lists written by maven-dependency-plugin:build-classpath (Maven's order):
#   <build>/aar-main.txt  AARs of scope compile/runtime (app libraries)
#   <build>/aar-test.txt  all AARs, including test-scope ones (e.g. androidx.test:monitor)
# Produces:
#   <build>/aar/<name>/...                       each AAR unpacked
#   <build>/classes/...                          classes.jar (+ libs/*.jar) of app AARs
#   <build>/test-classes/...                     classes.jar of test-only AARs
#   <build>/AndroidManifest.xml                  app manifest + the AARs' components/permissions
#   <build>/generated-sources/r/**/R.java        R for the app package and every AAR package
#   <build>/res.ap_                              resource package (manifest + resources.arsc + res/)
#   <build>/test-classes/com/android/tools/test_config.properties   read by Robolectric
set -euo pipefail

BASE=$1
OUT=$2
JDK=${3:-${JAVA_HOME:-}}
JAVA=java; JAR=jar
if [ -n "$JDK" ]; then JAVA=$JDK/bin/java; JAR=$JDK/bin/jar; fi
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets

if ! command -v "$AAPT" >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "aapt.sh: needs aapt and $FRAMEWORK_RES: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

AAR_DIR=$OUT/aar
R_DIR=$OUT/generated-sources/r
rm -rf "$AAR_DIR" "$R_DIR"
mkdir -p "$AAR_DIR" "$R_DIR" "$OUT/classes" "$OUT/test-classes"

# Read a build-classpath output file (entries joined by ':', no final newline) into lines.
aars_in() { if [ -s "$1" ]; then { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; fi; }

# Folder for an AAR: <last group segment>.<file name>, e.g. core.runtime-1.1.1 and
# lifecycle.runtime-1.1.1 (android.arch.core:runtime and android.arch.lifecycle:runtime
# have the same file name).
aar_dir() {
  local group_tail
  group_tail=$(basename "$(dirname "$(dirname "$(dirname "$1")")")")
  echo "$AAR_DIR/$group_tail.$(basename "$1" .aar)"
}

# Unpack one AAR (once) into aar_dir; extract its classes.jar and libs/*.jar into $2.
unpack_aar() {
  local aar=$1 classes_out=$2 dir jar
  dir=$(aar_dir "$aar")
  if [ -d "$dir" ]; then
    [ "$(cat "$dir/.source")" = "$aar" ] && return 0
    echo "aapt.sh: two AARs map to $dir: $aar and $(cat "$dir/.source")" >&2
    exit 1
  fi
  mkdir -p "$dir"
  echo "$aar" > "$dir/.source"
  (cd "$dir" && "$JAR" xf "$aar")
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    (cd "$classes_out" && "$JAR" xf "$jar")
  done
  rm -f "$classes_out/META-INF/MANIFEST.MF"
}

RES_ARGS=(-S "$APP_RES")
PACKAGES=()
LIB_MANIFESTS=()
while read -r aar; do
  unpack_aar "$aar" "$OUT/classes"
  dir=$(aar_dir "$aar")
  # AARs with resources go to aapt; on a conflict the left-most -S wins (app first).
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  # An R class for the AAR's package, unless its R.txt is empty (its code uses no R). Two AARs
  # may share a package (support-vector-drawable, animated-vector-drawable).
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ] && { [ ! -f "$dir/R.txt" ] || [ -s "$dir/R.txt" ]; } \
     && [[ " ${PACKAGES[*]:-} " != *" $pkg "* ]]; then
    PACKAGES+=("$pkg")
  fi
  LIB_MANIFESTS+=("$dir/AndroidManifest.xml")
done < <(aars_in "$OUT/aar-main.txt")

# Test-only AARs (androidx.test:monitor from Robolectric): classes only, no resources.
while read -r aar; do
  unpack_aar "$aar" "$OUT/test-classes"
done < <(aars_in "$OUT/aar-test.txt")

# Merged manifest: what aapt packages and what Robolectric reads (activities, services, ...).
MERGED_MANIFEST=$OUT/AndroidManifest.xml
"$JAVA" "$BASE/build/MergeManifests.java" "$MERGED_MANIFEST" "$MANIFEST" "${LIB_MANIFESTS[@]}"

ASSET_ARGS=()
[ -d "$APP_ASSETS" ] && ASSET_ARGS=(-A "$APP_ASSETS")
EXTRA_ARGS=()
if [ ${#PACKAGES[@]} -gt 0 ]; then
  EXTRA_ARGS=(--extra-packages "$(IFS=:; echo "${PACKAGES[*]}")")
fi

"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M "$MERGED_MANIFEST" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$R_DIR" "${EXTRA_ARGS[@]}" \
  -F "$OUT/res.ap_"

APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n 1)
CONFIG_DIR=$OUT/test-classes/com/android/tools
mkdir -p "$CONFIG_DIR"
cat > "$CONFIG_DIR/test_config.properties" <<EOF
# Written by build/aapt.sh. Robolectric 4.18.1 reads android_merged_manifest,
# android_resource_apk and android_custom_package; the other two are for other versions.
android_merged_manifest=$MERGED_MANIFEST
android_merged_resources=$APP_RES
android_merged_assets=$APP_ASSETS
android_resource_apk=$OUT/res.ap_
android_custom_package=$APP_PACKAGE
EOF
echo "aapt.sh: ${#PACKAGES[@]} library packages, R.java in $R_DIR, resources in $OUT/res.ap_"

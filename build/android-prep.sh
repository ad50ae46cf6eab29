#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml), after maven-dependency-plugin has copied
# the project's AARs to target/aar-files/main (compile/provided scope) and target/aar-files/test (test/runtime).
#  1. unzips each AAR to target/aar/{main,test}/<group path>/<artifactId>/<version>/ and its classes.jar
#     (+ libs/*.jar) into target/classes (main AARs) or target/test-classes (test-only AARs), which puts
#     them on the compile, test-compile and surefire class paths;
#  2. runs Debian's aapt (v1) over the app's res/ + the res/ of every main AAR that has resource files:
#     R.java for the app package and for each such AAR's package (--extra-packages), and
#     target/resources.ap_ (manifest + resources.arsc + compiled res + assets) for Robolectric.
set -euo pipefail
basedir=$1                                                        # ${project.basedir}
target=$2                                                         # ${project.build.directory}
framework=${3:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

has_files() { [ -d "$1" ] && [ -n "$(find "$1" -type f -print -quit)" ]; }

# 1. unzip the AARs, put their classes on the class path
unpack() {  # $1 = main|test, $2 = class output dir
  local from=$target/aar-files/$1 to=$target/aar/$1 aar rel d jar
  mkdir -p "$2"
  [ -d "$from" ] || return 0
  find "$from" -name '*.aar' | sort | while read -r aar; do
    rel=${aar#"$from"/}; d=$to/$(dirname "$rel")
    rm -rf "$d"; mkdir -p "$d"
    unzip -qqo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      # exit code 11 = nothing extracted (support-v4's classes.jar holds only META-INF), or no META-INF to exclude
      unzip -qqo "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ] || { echo "unzip $jar failed" >&2; exit 1; }
    done
  done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

# 2. aapt: app res first (the first -S wins), then every main AAR that has resource files
res_args=(-S "$basedir/src/main/res")
asset_args=()
if has_files "$basedir/src/main/assets"; then asset_args+=(-A "$basedir/src/main/assets"); fi
# the app's own library packages share src/main/res: each gets an R with the same ids
packages=(dallavan.com.lib_blender dallavan.com.lib_scrapbook com.lorrono.aesadsnetwork)
while read -r manifest; do
  d=$(dirname "$manifest")
  if has_files "$d/res"; then
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)")
  fi
  if has_files "$d/assets"; then asset_args+=(-A "$d/assets"); fi
done < <(find "$target/aar/main" -name AndroidManifest.xml -not -path '*/res/*' | sort)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$basedir/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$framework" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$target/resources.ap_"

#!/usr/bin/env bash
# Run by Maven (generate-sources, from pom.xml) after maven-dependency-plugin copied the AARs
# to target/aar/main (compile/runtime scope) and target/aar/test (test scope).
#  1. unpacks each AAR to target/aar/<scope>/<name>/ and its classes.jar (+ libs/*.jar) into
#     target/classes (main) or target/test-classes (test-only AARs)
#  2. compiles the resources with Debian's aapt (v1): src/main/res + every AAR's res/
#     -> target/generated-sources/aapt/**/R.java  (app package + each library package with resources)
#     -> target/resources.ap_  (read by Robolectric: src/test/resources/com/android/tools/test_config.properties)
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
base=${1:-.}
out=${2:-$base/target}
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
gen=$out/generated-sources/aapt

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw not found: apt-get install android-framework-res" >&2; exit 1; }

for scope in main test; do
  [ "$scope" = main ] && classes=$out/classes || classes=$out/test-classes
  # start from empty class dirs: kapt sees target/classes, and Dagger output left there by an
  # earlier build would stop it from generating that code again (javac then fails)
  rm -rf "$classes" && mkdir -p "$classes"
  for aar in "$out/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    # aapt2-only syntax in newer AARs: <id name="x"/> -> aapt v1's <item type="id" name="x"/>
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec \
      sed -i 's#<id \(name="[^"]*"\)[[:space:]]*/>#<item type="id" \1/>#g' {} +
  done
done

# two AARs with the same class (e.g. an old androidx.sqlite AAR next to its newer -android one):
# one would silently overwrite the other in target/classes, so stop here
dups=$(for j in "$out"/aar/main/*/classes.jar; do unzip -Z1 "$j" | grep '\.class$' | sed "s#^#$(basename "$(dirname "$j")") #"; done \
  | awk '{n[$2]++; a[$2]=a[$2]" "$1} END {for (c in n) if (n[c] > 1) print a[c]}' | sort -u)
[ -z "$dups" ] || { echo "AARs with the same classes (add an exclusion in pom.xml):$dups" >&2; exit 1; }

res=(-S "$base/src/main/res")          # the first -S wins; the AARs' res/ are overlays
pkgs=()
for d in "$out"/aar/main/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then           # library with resources -> it needs its own R class
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && pkgs+=("$p")
  fi
done

rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$fw" \
  "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$gen" \
  -F "$out/resources.ap_"
echo "aapt: R.java for $(find "$gen" -name R.java | wc -l) packages -> $gen; resources -> $out/resources.ap_"

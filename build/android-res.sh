#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources). Needs Debian's `aapt`,
# `android-framework-res` and `unzip`.
#   $1 = project basedir, $2 = build dir (target), $3 = the app's package (R class package)
# 1. unpacks the AARs that maven-dependency-plugin copied to target/aar (main) and
#    target/aar-test (test): classes.jar (+ libs/*.jar) -> target/classes | target/test-classes
# 2. makes library resources digestible for aapt 1 (v10) and API-29 framework-res
# 3. aapt: R.java for the app + every library package that has resources (ids fixed by
#    src/main/res/values/public.xml) -> target/generated-sources/r, and the resource
#    apk target/resources.ap_ (resources.arsc + compiled xml + binary manifest)
# 4. writes Robolectric's com/android/tools/test_config.properties into target/test-classes
set -euo pipefail
BASE=$1 T=$2 PKG=$3
FW=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "android-res.sh: '$tool' missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FW" ] || { echo "android-res.sh: $FW missing (apt-get install android-framework-res)" >&2; exit 1; }

unpack() { # $1 = folder with *.aar, $2 = where their classes go
  local aar d j
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
  done
  # a module descriptor in target/classes would turn the app into a module: drop it
  rm -rf "$2/module-info.class" "$2/META-INF/versions" "$2/META-INF/MANIFEST.MF"
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"

# aapt 1 does not know AAPT2's <id name=".."/> short form, nor a format on a framework attr.
find "$T"/aar/*/res -path '*/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' \
  -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +

# Framework attrs newer than API 29 that library resources name (androidx.core >= 1.7:
# android:lStar, API 31). A tiny "android" package with the real ids (android.R.attr.X of
# android-all 15) is given to aapt as a second -I; the app's apk does not contain it.
X="$T/framework-ext"; mkdir -p "$X/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$X/AndroidManifest.xml"
cat > "$X/res/values/public.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/> <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$X/AndroidManifest.xml" -S "$X/res" -F "$T/framework-ext.apk"

RES=() PKGS=()
for d in "$T"/aar/*/; do
  d=${d%/}
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | { grep -vx "$PKG" || true; } | paste -sd: -)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
mkdir -p "$T/generated-sources/r"
# The first -S wins on a name clash (app, then the AARs in name order); --auto-add-overlay lets the
# later -S add new names. --extra-packages: an R.java with the same ids for every library package
# whose code reads R. "ResourceType W ... entry index(1607) is beyond type entryCount" and
# "Package not found for resource #0101..." come from the second -I: harmless.
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" -I "$T/framework-ext.apk" \
  --extra-packages "$EXTRA" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  2>&1 | { grep -v -e 'ResourceType W' -e 'Package not found for resource #01' || true; }

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS

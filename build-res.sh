#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs, compiles the resources with Debian's aapt into R
# classes and a resource package, writes Robolectric's test config, and makes the hosts file and the certificate
# that the server stand-in (stubs/server) uses.
# Arguments: <build directory> <project directory>
set -e
OUT=$1
BASE=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
UNPACK=$OUT/aar-unpacked
rm -rf "$UNPACK" "$OUT/generated-sources/r"
mkdir -p "$UNPACK" "$OUT/classes" "$OUT/test-classes/com/android/tools" "$OUT/generated-sources/r"

RES_ARGS=()
PACKAGES=()
for kind in main test; do
  [ "$kind" = main ] && DEST=$OUT/classes || DEST=$OUT/test-classes
  for aar in "$OUT/aars-$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$UNPACK/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$DEST"
    for jar in "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$DEST"
    done
    if [ "$kind" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 rejects what newer tools wrote into these files
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' {} +
      find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e 's/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g' {} +
      find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
      RES_ARGS+=(-S "$dir/res")
    fi
    if [ "$kind" = main ] && [ -s "$dir/R.txt" ]; then
      PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$OUT/generated-sources/r" -F "$OUT/shopview.ap_"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/shopview.ap_
android_custom_package=in.shopview.rpsarcade
EOF

# The server stand-in answers every host name the code calls, on 127.0.0.2.
HOSTS=$(grep -rhoE 'https?://[a-zA-Z0-9.-]+' "$BASE/src/main/java" | sed -E 's|https?://||' \
  | grep -vE '^[0-9.]+$' | sort -u; echo solr.shopview.test)
mkdir -p "$OUT/stub"
{ echo "127.0.0.1 localhost"; for h in $HOSTS; do echo "127.0.0.2 $h"; done; } > "$OUT/stub/hosts"
if [ ! -f "$OUT/stub/stub.p12" ]; then
  SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "SAN=${SAN%,}" -keystore "$OUT/stub/stub.p12" -storetype PKCS12 \
    -storepass changeit -keypass changeit >/dev/null 2>&1
fi

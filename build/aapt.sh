#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar,
# compiles the app's and the libraries' resources with Debian's aapt, writes R classes for the app
# and each library, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
X=$T/aar-unpacked
GEN=$T/generated-sources/r
rm -rf "$X" "$GEN" "$T/ids"
mkdir -p "$X" "$GEN" "$T/classes" "$T/ids/values" "$T/test-classes/com/android/tools"

libs=()
for aar in "$T"/aar/*.aar; do
    d=$X/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*' > /dev/null
    done
    if [ -d "$d/res" ]; then
        # aapt 1 takes neither <id name=".."/> nor a format on an android: attr in a styleable
        find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
            -e 's/<id name=("[^"]*")[[:space:]]*\/>/<item type="id" name=\1\/>/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
            -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
        libs+=(-S "$d/res")
    fi
done

# the tests' own AARs: their classes only
for aar in "$T"/aar-test/*.aar; do
    [ -f "$T/aar/$(basename "$aar")" ] && continue
    unzip -p "$aar" classes.jar > "$T/test.jar"
    unzip -qo "$T/test.jar" -d "$T/test-classes" -x 'META-INF/*' > /dev/null
done

# material's layouts use @id/x before any @+id/x: declare every id first
{
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "$X" --include='*.xml' | sort -u \
        | sed -E 's|@\+id/(.*)|    <item type="id" name="\1"/>|'
    echo '</resources>'
} > "$T/ids/values/ids.xml"

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res -S "$T/ids" "${libs[@]}" \
    -J "$GEN" --output-text-symbols "$T" -F "$T/resources.ap_"

# each library's R: the symbols of its R.txt, with the values the app's R.txt gives them
for d in "$X"/*/; do
    [ -s "$d/R.txt" ] || continue
    pkg=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # androidx.cardview.R is part of the sources
    [ "$pkg" = androidx.cardview ] && continue
    mkdir -p "$GEN/${pkg//.//}"
    awk -v pkg="$pkg" '
        NR == FNR { want[$2 " " $3] = 1; next }
        FNR == 1 { print "package " pkg ";\n\npublic final class R {" }
        ($2 " " $3) in want {
            value = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value)
            if ($2 != type) { if (type) print "    }"; type = $2; print "    public static final class " type " {" }
            print "        public static final " $1 " " $3 " = " value ";"
        }
        END { if (type) print "    }"; print "}" }' "$d/R.txt" "$T/R.txt" > "$GEN/${pkg//.//}/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=rd.marqer
EOF

#!/usr/bin/env bash
# Build helper (run by Maven in generate-sources): puts the AARs' classes on the class path, links the
# resources with Debian's aapt into target/resources.ap_, writes the libraries' R classes, and checks that
# aapt gave every resource the id that the handwritten R.java names.
# Usage: android-prepare.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/android
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work/r" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# 1. classes.jar and libs/*.jar of each AAR: main ones into target/classes, test-only ones into target/test-classes.
packages=()
res_args=()
for scope in compile runtime provided test; do
  dir=$target/aars/$scope
  [ -d "$dir" ] || continue
  out=$target/classes
  [ "$scope" = test ] && out=$target/test-classes
  for aar in "$dir"/*.aar; do
    name=$(basename "$aar" .aar)
    x=$work/aar/$name
    mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      # META-INF is kept: Kotlin finds top-level functions through its *.kotlin_module files.
      [ -f "$jar" ] && unzip -qqo "$jar" -d "$out"
    done
    [ "$scope" = test ] && continue
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      # aapt v1 rewrites: <id name="x"/> shorthand, and attributes newer than framework-res (API 29).
      find "$x/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's# android:lStar="[^"]*"##g' \
        -e '/<attr name="android:lStar"/d' \
        -e '/<item name="android:lStar">/d' {} +
      res_args+=(-S "$x/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  done
done

# 2. aapt on a copy of the manifest without attributes that framework-res (API 29) lacks.
sed -E -e 's# android:(dataExtractionRules|enableOnBackInvokedCallback)="[^"]*"##g' \
  "$base/src/main/AndroidManifest.xml" > "$work/AndroidManifest.xml"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$work/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -F "$target/resources.ap_" -J "$work/r" --output-text-symbols "$work" \
  --extra-packages "$extra"

# 3. Library R classes are compiled; the app's own R.java is the handwritten one.
app_r=io/github/dorterix/scrcpyforandroid
(cd "$work/r" && find . -name R.java ! -path "./$app_r/R.java" -exec cp --parents {} "$target/generated-sources/r" \;)

# 4. Every field of the handwritten R.java whose resource exists must carry aapt's id.
python3 - "$base/src/main/java/$app_r/R.java" "$work/R.txt" <<'PY'
import re, sys
src = open(sys.argv[1]).read()
hand = {}
for cls, body in re.findall(r'class (\w+) \{(.*?)\n    \}', src, re.S):
    for name, val in re.findall(r'int (\w+) = (\d+);', body):
        hand[(cls, name)] = int(val)
bad = []
for line in open(sys.argv[2]):
    parts = line.split()
    if len(parts) != 4 or parts[0] != "int":
        continue
    _, cls, name, val = parts
    key = (cls, name)
    if key in hand and hand[key] != int(val, 16):
        bad.append(f"R.{cls}.{name}: R.java has 0x{hand[key]:08x}, aapt gave {val} (pin it in res/values/public.xml)")
if bad:
    sys.exit("resource ids disagree with R.java:\n  " + "\n  ".join(bad))
PY

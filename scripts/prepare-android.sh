#!/usr/bin/env bash
# Puts the AAR libraries on Maven's class paths and makes R with aapt (see pom.xml, exec-maven-plugin).
# target/aar/main: the app's AARs, unpacked into target/classes; target/aar/test: the tests' own, into target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-x $t/generated-sources/r && mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r
res_args=() pkgs=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  name=$(basename "$aar" .aar) out=$t/classes
  if [[ $aar == $t/aar/test/* ]]; then if [ -e $t/aar/main/$name.aar ]; then continue; fi; out=$t/test-classes; fi
  x=$t/aar-x/$name && mkdir -p $x && unzip -qo "$aar" -d $x
  for jar in $x/classes.jar $x/libs/*.jar; do if [ -f "$jar" ]; then unzip -qo "$jar" -x 'module-info.class' 'META-INF/versions/*' -d $out; fi; done
  if [ -d $x/res ]; then
    # aapt v1 reads neither <id name=".."/> nor the API 31 attribute android:lStar.
    find $x/res -name '*.xml' -path '*values*' -exec sed -i -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' -e '/android:lStar/d' {} +
    res_args+=(-S $x/res)
  fi
  if [ -s $x/R.txt ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $x/AndroidManifest.xml | head -1)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$extra" -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.jalnoTix.Gqtc
PROPS

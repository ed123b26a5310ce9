set -e
T=target; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=""; P=""
for f in $T/aars/*.aar; do n=$T/aar/$(basename $f .aar); mkdir -p $n; (cd $n && jar xf ../../../$f classes.jar AndroidManifest.xml res); [ -f $n/classes.jar ] && (cd $T/classes && jar xf ../../$n/classes.jar); done
for d in $T/aar/*/; do
  [ -d "$d/res/values" ] && sed -i 's/<id name=/<item type="id" name=/g' $d/res/values/*.xml
  [ -d "$d/res" ] && S="$S -S $d/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$pkg" ] && [ -d "$d/res" ] && P="$P:$pkg"
done
aapt package -f -m --auto-add-overlay --extra-packages "${P#:}" -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -A src/main/assets -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.quanetix.android
P

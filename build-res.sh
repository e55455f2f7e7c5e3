#!/bin/bash
# Compiles and links the app's and its AARs' resources with aapt2 into target/res.apk and R classes,
# and unpacks each AAR's classes into target/classes. Maven runs it in process-sources.
set -e
T=target; rm -rf $T/flat $T/gen; mkdir -p $T/flat $T/gen $T/classes
extra=()
for aar in $T/aar/*.aar; do
  n=$(basename $aar .aar); mkdir -p $T/x/$n; unzip -qo $aar -d $T/x/$n
  [ -f $T/x/$n/classes.jar ] && unzip -qo $T/x/$n/classes.jar -d $T/classes -x 'META-INF/*'
  if [ -d $T/x/$n/res ] && [ -s $T/x/$n/R.txt ]; then
    aapt2 compile --dir $T/x/$n/res -o $T/flat/$n.zip
    extra+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/x/$n/AndroidManifest.xml))
  fi
done
aapt2 compile --dir src/main/res -o $T/app.zip
aapt2 link -I $T/android-all-14-robolectric-10818077.jar $T/flat/*.zip -R $T/app.zip \
  --auto-add-overlay --manifest src/main/AndroidManifest.xml \
  --java $T/gen --extra-packages $(IFS=:; echo "${extra[*]}") -o $T/res.apk
javac -nowarn -d $T/classes $(find $T/gen -name '*.java')

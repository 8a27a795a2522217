#!/usr/bin/env bash
# Does what Maven can't: deps.lock onto the class path, resources through aapt.
set -e
t=target
mkdir -p $t/aar $t/gen $t/pub/values
while IFS=: read -r g a v p; do
  f=~/.m2/repository/${g//.//}/$a/$v/$a-$v.$p
  [ -f $f ] || mvn -q dependency:get -Dartifact=$g:$a:$v:$p -Dtransitive=false </dev/null
  [ $p = aar ] && d=$t/aar/$a-$v && unzip -qo $f -d $d && f=$d/classes.jar
  [ -f $f ] && unzip -qo $f -d $t/classes
done <deps.lock
rm -rf $t/aar/*/res/*-v3?
sed -i 's/<id name=/<item type="id" name=/;/lStar/d' $t/aar/*/res/values/values.xml
awk 'BEGIN{print "<resources>"} /class/{c=$5} /int/{sub(";", ""); if (c == "style") sub("_", ".", $4)
  print "<public type=\""c"\" name=\""$4"\" id=\""$6"\"/>"} END{print "</resources>"}' \
  src/main/java/com/talnovio/upscale/R.java >$t/pub/values/public.xml
aapt p -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $t/pub \
  $(printf -- '-S %s ' $t/aar/*/res) -I /usr/share/android-framework-res/framework-res.apk -F $t/r.apk \
  -J $t/gen --custom-package androidx.core \
  --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar/*/AndroidManifest.xml | paste -sd:)
javac -d $t/classes $(find $t/gen -name '*.java')

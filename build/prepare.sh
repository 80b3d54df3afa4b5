#!/usr/bin/env bash
# Unpacks the AARs' classes, makes R with Debian's aapt and builds the native stand-ins (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p $T/aar-tmp $T/classes $T/aar-jars $T/aar-res $T/generated-sources/r $T/native
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar)
  unzip -o -q "$f" classes.jar -d $T/aar-tmp/$n 2>/dev/null || continue
  cp $T/aar-tmp/$n/classes.jar $T/aar-jars/$n.jar
  case "$n" in androidx.test.*) continue ;; esac
  (cd $T/classes && unzip -o -q ../aar-jars/$n.jar -x 'META-INF/*' 2>/dev/null || true)
done
sw=$(ls $T/aars/com.kyleduo.switchbutton.library-*.aar)
rm -rf $T/aar-res/switchbutton && mkdir -p $T/aar-res/switchbutton && unzip -o -q "$sw" 'res/*' -d $T/aar-res/switchbutton
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -S $T/aar-res/switchbutton/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ --auto-add-overlay \
  --extra-packages com.kyleduo.switchbutton
if [ -d stubs/native ]; then
  for c in stubs/native/*.c; do
    [ -e "$c" ] || continue
    n=$(basename "$c" .c)
    gcc -shared -fPIC -O1 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o $T/native/lib$n.so "$c"
  done
  # Tools loads the transcoder as "ffmpegv6" too (CPUs without NEON): the same stand-in under that name.
  cp $T/native/libffmpeg.so $T/native/libffmpegv6.so
fi

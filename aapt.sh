# Makes R and app.apk with Debian's aapt from the app's res/ and each AAR's (given as a class path).
set -e
mkdir -p target && cd target
rm -rf aar gen
mkdir -p gen classes aar
n=0 res= pkgs=
for f in ${1//:/ }; do
  d=aar/$((n++))
  unzip -qo "$f" -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && res="$res -S $d/res"
  [ -s $d/R.txt ] && pkgs="$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res $res -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.apk
javac -nowarn -d classes $(find gen -name R.java)

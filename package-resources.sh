#!/usr/bin/env bash
# Run by the build: links the AARs' resources and the app's into target/app.apk, compiles the
# libraries' R classes, and makes the keystore and hosts file of the payment stand-in.
set -e
cd target/l
for aar in *.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  [ -f "$dir/res/values/values.xml" ] && sed -i -e 's/<id /<item type="id" /g' -e '/android:lStar/d' "$dir/res/values/values.xml"
  [ -d "$dir/res" ] && res="$res -S $dir/res"
  packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
aapt p -m -f -I /usr/share/android-framework-res/framework-res.apk -M ../../src/main/AndroidManifest.xml \
  -S ../../src/main/res $res -A ../../src/main/assets --auto-add-overlay -F ../app.apk -J . --extra-packages "${packages#:}"
rm com/galrozo/app/R.java
javac -d ../classes $(find . -name R.java)
cd ..
[ -f ks ] || keytool -genkeypair -keystore ks -storepass changeit -keypass changeit -storetype jks -keyalg RSA -dname CN=shop.example
echo "127.0.0.1 shop.example" > hosts

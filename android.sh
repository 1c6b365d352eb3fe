#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the support libraries' AARs that Maven copied into
# target/aars, puts their classes on the class path, links all resources with Debian's aapt
# (R.java and target/resources.ap_) and tells Robolectric where the linked resources are.
set -e
cd "$(dirname "$0")"
t=$PWD/target
gen=$t/generated-sources/r
mkdir -p "$gen" "$t/classes" "$t/test-classes/com/android/tools"
res=()
pkgs=()
for aar in "$t"/aars/*.aar; do
	d=${aar%.aar}
	out=$t/classes
	case "$aar" in */monitor-*|*/espresso-*) out=$t/test-classes;; esac
	if [ ! -f "$d/.done" ]; then
		mkdir -p "$d"
		unzip -q -o "$aar" -d "$d"
		for jar in "$d"/classes.jar "$d"/libs/*.jar; do
			[ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
		done
		touch "$d/.done"
	fi
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		res+=(-S "$d/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
	fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --min-sdk-version 14 --target-sdk-version 27 \
	--extra-packages "$extra" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
	-J "$gen" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=mobi.prirafen.appstofiretv
PROPS

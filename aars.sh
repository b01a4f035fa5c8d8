# Unpacks the support library's AARs (target/aars) onto the class path and makes R and the
# resource package with Debian's aapt; run by Maven in generate-sources.
set -e
cd "$(dirname "$0")/target"
rm -rf aar && mkdir -p aar classes generated-sources/r
res=() packages=()
for aar in aars/*.aar; do
    dir=aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F whitescreen.ap_

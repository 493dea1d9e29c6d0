#!/usr/bin/env bash
set -euo pipefail
T=$1                                     # ${project.build.directory}
B=$(cd "$(dirname "$0")/.." && pwd)      # project base dir
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
EXTRA_PKGS=com.pelnevio.bibleoffline_ru_synodal_1876.hinario      # more R packages for the app's own resources (a:b:c)
GEN=$T/generated-sources/aapt
command -v aapt >/dev/null && [ -f $FRAMEWORK ] ||
  { echo "aapt.sh: first run: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }

rm -rf $T/aars $GEN; mkdir -p $T/aars $GEN $T/classes $T/test-classes
for f in $T/aar/main/*.aar $T/aar/test/*.aar; do
  [ -f "$f" ] || continue
  n=$(basename "$f" .aar); out=$T/classes
  case "$f" in */aar/test/*) [ -d $T/aars/$n ] && continue; out=$T/test-classes;; esac
  unzip -qo "$f" -d $T/aars/$n
  for j in $T/aars/$n/classes.jar $T/aars/$n/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $out
  done
  [ $out = $T/classes ] || rm -rf $T/aars/$n        # test AARs: classes only
done

for v in $T/aars/*/res/*/*.xml; do
  case "$v" in
    */res/values*) sed -i -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
                          -e '/<attr [^>]*name="android:/ s| format="[^"]*"||' "$v";;
    *) sed -i 's|"@id/|"@+id/|g' "$v";;          # no forward @id/ references in aapt (v1)
  esac
done

res=(-S $B/src/main/res)
[ -d $B/src/main/assets ] && res+=(-A $B/src/main/assets)
for d in $T/aars/*/; do
  [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ] && res+=(-S "${d}res")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $B/src/main/AndroidManifest.xml -I $FRAMEWORK -F $T/resources.ap_ \
  -J $GEN --extra-packages $EXTRA_PKGS --output-text-symbols $T "${res[@]}"

for d in $T/aars/*/; do                          # one small R per library package
  [ -s "${d}R.txt" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
  mkdir -p $GEN/${p//.//}
  awk -v pkg=$p '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); ty[k] = $1; val[k] = v; next }
    { k = $2 " " $3; if (!(k in val)) { miss++; next }
      if (!($2 in body)) order[++n] = $2
      body[$2] = body[$2] "    public static " ty[k] " " $3 " = " val[k] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}"; if (miss) print "aapt.sh: " pkg ": " miss " R.txt symbols not linked, left out" > "/dev/stderr" }' $T/R.txt "${d}R.txt" > $GEN/${p//.//}/R.java
done
find $GEN -name R.java -exec sed -i '/^[[:space:]]*\/\*/,/\*\//d' {} +   # drop aapt's javadoc

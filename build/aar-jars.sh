#!/bin/bash
# Some Android POMs name an AAR-only dependency without <type>aar</type>, so Maven asks for a .jar that
# Central does not serve ("Could not find artifact G:A:jar:V"). This loop fetches the .aar of each such
# artifact, installs its classes.jar as G:A:V:jar in the local repository, and retries until the whole
# dependency graph resolves. Run it before `mvn test` (idempotent; one quick mvn call when nothing is missing).
set -u
cd "${PROJECT_DIR:-$(dirname "$0")/..}"
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
self=$(sed -n "s:.*<artifactId>\(.*\)</artifactId>.*:\1:p" pom.xml | head -1)
for i in $(seq 1 40); do
  if mvn -B -q dependency:resolve -DincludeScope=test >"$tmp/out" 2>&1; then echo "aar-jars: graph resolves"; exit 0; fi
  miss=$(grep -E "not found|Could not find|ERROR. +[0-9]+[)]" "$tmp/out" | grep -oE "[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:jar:[A-Za-z0-9_.-]+" | grep -vF ":$self:jar:" | sort -u)
  [ -z "$miss" ] && { grep ERROR "$tmp/out" | head -20; exit 1; }
  for gav in $miss; do
    IFS=: read -r g a t v <<<"$gav"
    echo "aar-jars: $g:$a:$v is an AAR; installing its classes.jar as $g:$a:$v:jar"
    mvn -B -q dependency:copy -Dartifact="$g:$a:$v:aar" -DoutputDirectory="$tmp" || { echo "aar-jars: no aar either for $gav"; exit 1; }
    (cd "$tmp" && rm -f classes.jar && jar xf "$a-$v.aar" classes.jar && test -f classes.jar) || exit 1
    mvn -B -q install:install-file -Dfile="$tmp/classes.jar" -DgroupId="$g" -DartifactId="$a" -Dversion="$v" -Dpackaging=jar -DgeneratePom=false || exit 1
  done
done
echo "aar-jars: gave up"; exit 1

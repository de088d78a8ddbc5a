#!/usr/bin/env bash
# Lays out the runnable folder target/app from the compiled classes (run by `mvn package`):
#   qnext.jar                 every compiled class and the host's resources (002_qnext/src/main/resources)
#   services/<name>.jar       one a plug-in: NNN_*/src/main/jar/<name>.mf is its manifest; it holds the
#                             whole shared service tree (qnext/external/services), the part's own
#                             qnext/peernode packages, the manifest's Package-Include prefixes and
#                             that part's src/main/resources
#   services/commondialogs.jar  part 003's skin kit (003_dialog/src/main/resources)
#   skins/<skin>.jar          002_qnext/src/main/skins/<skin>/
#   emoticon.jar              002_qnext/src/main/emoticons/ (emoticon.txt and its images)
#   the base folder's files   002_qnext/src/main/app/ (qnext launcher, qnext.properties, language/,
#                             scripts/browse, explore, resource)
#   security.xml              each services/<name>.jar's trust level
# Usage: build/layout.sh [FOLDER] (default target/app). What the program wrote there itself
# (config.xml, the accounts' folders, ...) stays.
set -euo pipefail
cd "$(dirname "$0")/.."
classes=$PWD/target/classes
app=${1:-target/app}
rm -rf "$app/services" "$app/skins" "$app/lib" "$app/language" "$app/qnext.jar" "$app/emoticon.jar"
mkdir -p "$app/services" "$app/skins" "$app/lib"
jmf=$(find ~/.m2/repository/javax/media/jmf/2.1.1e -name 'jmf-2.1.1e.jar' | head -1)
cp "$jmf" "$app/lib/jmf.jar"

tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
printf 'Main-Class: qnext.client.Qnext\nClass-Path: lib/jmf.jar\nJar-Version: 1.0\n' > "$tmp/main.mf"
jar cfm "$app/qnext.jar" "$tmp/main.mf" -C "$classes" .

for mf in 0*/src/main/jar/*.mf; do
  [ -e "$mf" ] || continue
  part=${mf%%/*}; name=$(basename "$mf" .mf)
  dir="$tmp/$name"; mkdir -p "$dir"
  # The peer nodes' packages only of this part: a node another plug-in calls (the "File Transfer"
  # API) is then one class, which the other jars' loaders find through the shared lookup.
  nodes=$(cd "$part/src/main/java" && find qnext/peernode -mindepth 1 -maxdepth 1 -type d 2>/dev/null || true)
  prefixes="qnext/external/services $nodes $(sed -n 's/^Package-Include: *//p' "$mf" | tr -d '\r' | tr '.' '/')"
  for p in $prefixes; do
    [ -d "$classes/$p" ] && mkdir -p "$dir/$p" && cp -r "$classes/$p/." "$dir/$p/"
  done
  [ -d "$part/src/main/resources" ] && cp -r "$part/src/main/resources/." "$dir/"
  jar cfm "$app/services/$name.jar" "$mf" -C "$dir" .
done

if [ -d 003_dialog/src/main/resources ]; then
  jar cf "$app/services/commondialogs.jar" -C 003_dialog/src/main/resources .
fi
for skin in 002_qnext/src/main/skins/*/; do
  [ -d "$skin" ] && jar cf "$app/skins/$(basename "$skin").jar" -C "$skin" .
done
jar cf "$app/emoticon.jar" -C 002_qnext/src/main/emoticons .
[ -d 002_qnext/src/main/app ] && cp -r 002_qnext/src/main/app/. "$app/"
# The jars' trust levels (PolicyStore): the jars the build makes are the program's own plug-ins,
# trusted in full (they are unsigned); any other jar is sandboxed.
{
  printf '<?xml version="1.0" encoding="UTF-8"?>\n<qnext>\n  <security>\n    <local>\n      <default>sandbox</default>\n'
  for jar in "$app"/services/*.jar; do
    printf '      <policy><jar>services/%s</jar><permission>full</permission></policy>\n' "$(basename "$jar")"
  done
  printf '    </local>\n    <streamed>\n      <default>sandbox</default>\n    </streamed>\n  </security>\n</qnext>\n'
} > "$app/security.xml"
echo "laid out $app"

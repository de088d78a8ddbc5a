#!/usr/bin/env bash
# Builds and lays out the program (target/app, by `mvn package`), starts the stand-ins on
# 127.0.0.1 (directory server, IM server, probe host, ngircd when installed), then starts the
# program from its base folder (target/app/qnext). The stand-ins stop when the program has ended
# (also after the program restarted itself). Options: --no-build skips the build.
#   DIRECTORY_PORT (8470) must match devserver in target/app/qnext.properties, PROBE_PORT (8471)
#   its probe_host; IM_PORT (5190).
set -euo pipefail
cd "$(dirname "$0")/.."
[ "${1:-}" = "--no-build" ] || mvn -B -q -DskipTests package
app=target/app
directory_port=${DIRECTORY_PORT:-8470}
im_port=${IM_PORT:-5190}
probe_port=${PROBE_PORT:-8471}
mkdir -p target/directory target/ircd

pids=()
stop() { for p in "${pids[@]}"; do kill "$p" 2>/dev/null || true; done; }
trap stop EXIT

# Waits until something listens on 127.0.0.1:$1.
await() { for _ in $(seq 100); do (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null && return; sleep 0.1; done; echo "nothing on port $1" >&2; exit 1; }

java -cp $app/qnext.jar directory.DirectoryServer "$directory_port" target/directory "$app" > target/directory/server.log 2>&1 &
pids+=($!)
java -cp $app/qnext.jar imserver.ImServer "$im_port" > target/imserver.log 2>&1 &
pids+=($!)
java -cp $app/qnext.jar probe.ProbeServer "$probe_port" > target/probe.log 2>&1 &
pids+=($!)
ngircd=$(command -v ngircd || ls /usr/sbin/ngircd 2>/dev/null || true)
if [ -n "$ngircd" ]; then
  printf '[Global]\nName = irc.localhost\nInfo = IRC server stand-in\nAdminInfo1 = run\nAdminInfo2 = run\nAdminEMail = run@irc.localhost\nListen = 127.0.0.1\nPorts = 6667\n[Options]\nIdent = no\nPAM = no\nDNS = no\n' \
    > target/ircd/ngircd.conf
  "$ngircd" -n -f target/ircd/ngircd.conf > target/ircd/ngircd.log 2>&1 &
  pids+=($!)
fi
await "$directory_port"
await "$im_port"
await "$probe_port"

export QNEXT_JAVA_OPTS="${QNEXT_JAVA_OPTS:-} -Dcom.bravirel.server=127.0.0.1:$im_port"
# No sound card: ALSA's null output stands in for the speakers (a call's sound player that cannot
# open a line ends the call).
grep -qs '^ *[0-9]' /proc/asound/cards || export ALSA_CONFIG_PATH=${ALSA_CONFIG_PATH:-$PWD/stubs/alsa/asound.conf}
rm -f $app/qnext.pid
$app/qnext &
wait $! || true
# The program may restart itself (./qnext writes its pid to qnext.pid): wait for the last one.
while sleep 2; do
  pid=$(cat $app/qnext.pid 2>/dev/null || true)
  [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null || break
  while kill -0 "$pid" 2>/dev/null; do sleep 1; done
done

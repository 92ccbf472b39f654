#!/bin/bash
# Starts one Bluechat phone window: ./phone.sh NAME
# Each NAME keeps its own storage (record store and file system) in phones/NAME.
set -e
name=${1:?usage: ./phone.sh NAME}
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp=target/bluechat-1.0.jar:$(cat target/classpath.txt)
# BlueCove's emulated air: one server on localhost:8090 for every phone
if ! (exec 3<>/dev/tcp/localhost/8090) 2>/dev/null; then
    java -cp "$cp" com.intel.bluetooth.emu.EmuServer > target/emuserver.log 2>&1 &
    sleep 3
fi
home=$PWD/phones/$name
mkdir -p "$home/.microemulator/filesystem/root1"
exec java -Duser.home="$home" -Dbluecove.stack=emulator -cp "$cp" \
    org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem \
    com.meldevia.bluechat.ui.BlueChat

#!/usr/bin/env bash
# Builds the game and opens it in MicroEmulator's window on a 240x320 screen.
# $1: a folder of .m3g scenes to put on the class path (none ship; the tests write target/scenes).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -f stubs/pom.xml install
mvn -q package -DskipTests dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
java -Dmicroedition.locale=en-US -cp "target/fighter3d.jar:$(cat target/classpath.txt):${1:-scenes}" \
    org.microemu.app.Main --propertiesjad target/fighter3d.jad --appclassloader system \
    --resizableDevice 240 320 FightClub3DMIDlet

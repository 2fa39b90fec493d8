#!/bin/bash
# Starts Elnero on the NetBeans Platform (org.netbeans.Main) from the jars that `mvn -B verify` (or package)
# leaves in app/target. Needs a display: where there is none, run it as `xvfb-run ./run.sh`.
# ELNERO_USERDIR=dir keeps settings between runs (default: a fresh user directory each run).
# Extra arguments go to the program (its command-line options).
set -eu
ROOT=$(cd "$(dirname "$0")" && pwd)
T="$ROOT/app/target"
[ -d "$T/lib" ] || { echo "build first: mvn -B verify" >&2; exit 1; }
HOME_DIR="$T/run/platform"
USER_DIR=${ELNERO_USERDIR:-$(mktemp -d /tmp/elnero-user.XXXXXX)}
mkdir -p "$HOME_DIR" "$USER_DIR"
# stand-ins first (some take the place of classes of served jars), then the app's module jars, then the platform
CP=$(ls "$T"/lib/elnero-stubs-*.jar | tr '\n' ':')$(ls "$T"/elnero-app-*.jar | tr '\n' ':')$(ls "$T"/lib/*.jar | grep -v '/elnero-stubs-' | tr '\n' ':')
exec java \
 --add-opens=java.base/java.net=ALL-UNNAMED --add-opens=java.base/java.lang.ref=ALL-UNNAMED \
 --add-opens=java.base/java.lang=ALL-UNNAMED --add-opens=java.base/java.security=ALL-UNNAMED \
 --add-opens=java.base/java.util=ALL-UNNAMED --add-opens=java.prefs/java.util.prefs=ALL-UNNAMED \
 --add-opens=java.desktop/javax.swing.plaf.basic=ALL-UNNAMED --add-opens=java.desktop/javax.swing.text=ALL-UNNAMED \
 --add-opens=java.desktop/javax.swing=ALL-UNNAMED --add-opens=java.desktop/java.awt=ALL-UNNAMED \
 --add-opens=java.desktop/java.awt.event=ALL-UNNAMED --add-opens=java.desktop/sun.awt.X11=ALL-UNNAMED \
 --add-opens=java.desktop/javax.swing.plaf.synth=ALL-UNNAMED --add-opens=java.desktop/com.sun.java.swing.plaf.gtk=ALL-UNNAMED \
 --add-opens=java.desktop/sun.awt.shell=ALL-UNNAMED --add-opens=java.desktop/sun.awt.im=ALL-UNNAMED \
 --add-exports=java.desktop/sun.awt=ALL-UNNAMED --add-exports=java.desktop/java.awt.peer=ALL-UNNAMED \
 --add-exports=java.desktop/com.sun.beans.editors=ALL-UNNAMED --add-exports=java.desktop/sun.swing=ALL-UNNAMED \
 --add-exports=java.desktop/sun.awt.im=ALL-UNNAMED --add-exports=java.management/sun.management=ALL-UNNAMED \
 --add-exports=java.base/sun.reflect.annotation=ALL-UNNAMED \
 --add-exports=java.desktop/sun.awt.shell=ALL-UNNAMED --add-exports=java.desktop/sun.awt.image=ALL-UNNAMED \
 --add-exports=java.desktop/sun.font=ALL-UNNAMED \
 -Dnetbeans.home="$HOME_DIR" -Dnetbeans.user="$USER_DIR" -Dnetbeans.default_userdir_root="$USER_DIR" \
 -Dnetbeans.logger.console=true -Dnetbeans.moduleitem.dontverifyclassloader=true \
 -Dnetbeans.keyring.no.master=true -Dnetbeans.buildnumber=1.0 \
 ${ELNERO_JAVA_OPTS:-} \
 -cp "$CP" org.netbeans.Main --nosplash --branding elnero "$@"

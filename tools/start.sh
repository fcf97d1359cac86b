#!/usr/bin/env bash
# The app's start: the app in Robolectric, its host, from MainActivity (the launcher) with the
# permissions granted and the backend stand-in on 127.0.0.1. Prints each screen (the activity and
# its visible views with ids and texts) and writes a PNG of it under target/start/.
# usage: tools/start.sh [--action NAME | --link URI | --activity CLASS] [--extra KEY=VALUE]... [STEP]...
#   STEP: tap:ID_OR_TEXT   type:ID:TEXT   back
#   --extra KEY=int:3 / KEY=bool:true give an int / boolean extra; other values are strings.
# e.g.  tools/start.sh tap:Cancel tap:iv_more tap:ll_setting back
#       tools/start.sh --link snssdk1138://collage_gallery
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/start
rm -f target/start/*.png target/start/screens.txt
script=target/start/script.txt
: > "$script"
while [ $# -gt 0 ]; do
  case "$1" in
    --action) echo "action $2" >> "$script"; shift 2 ;;
    --link) echo "link $2" >> "$script"; shift 2 ;;
    --activity) echo "activity $2" >> "$script"; shift 2 ;;
    --extra) echo "extra $2" >> "$script"; shift 2 ;;
    tap:*) echo "tap ${1#tap:}" >> "$script"; shift ;;
    type:*) rest=${1#type:}; echo "type ${rest%%:*} ${rest#*:}" >> "$script"; shift ;;
    back) echo "back" >> "$script"; shift ;;
    *) echo "start.sh: unknown argument '$1'" >&2; exit 2 ;;
  esac
done
# the build's and the app's own log go to target/start/mvn.log; shown only when the run fails
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dsurefire.redirectTestOutputToFile=true \
  -Dstart.script="$PWD/$script" > target/start/mvn.log 2>&1 || { cat target/start/mvn.log target/start/screens.txt 2>/dev/null; exit 1; }
cat target/start/screens.txt

#!/usr/bin/env bash
# The app's start: the app in Robolectric, its host, from MainActivity (the launcher) with the
# permissions granted and the backend stand-in on 127.0.0.1. Prints each screen (the activity and
# its visible views with ids and texts) and writes a PNG of it under target/start/; the app's log
# goes to target/start/log.txt.
# usage: tools/start.sh [--action NAME | --link URI | --activity CLASS] [--broadcast ACTION]
#          [--extra KEY=VALUE]... [--photo FILE]... [--camera FILE] [STEP]...
#   STEP: tap:ID_OR_TEXT   tap:ID[N] / tap:[N] (a list's N-th cell, a group's N-th child)   type:ID:TEXT   type:TEXT (the
#         field with the focus; type::TEXT when TEXT has a colon)   drag:ID:DX,DY (pixels)   open:CLASS   back
#   --extra KEY=int:3 / KEY=bool:true give an int / boolean extra; other values are strings. It goes
#   to the intent named before it (the start's or the broadcast's).
#   --photo FILE copies the file into the device's DCIM folder, among its photos (the last named the
#   newest; the photo picker hands back the first at its first pick, the next at the next); --camera
#   FILE is what the cameras see: the JPEG their pictures hand over, their preview frames.
#   A step reaches the topmost window: beneath a modal dialog it waits until the dialog has closed.
# e.g.  tools/start.sh tap:Cancel tap:gl_surface tap:iv_more tap:ll_setting back
#       tools/start.sh --link snssdk1138://collage_gallery
set -euo pipefail
here=$PWD
cd "$(dirname "$0")/.."
mkdir -p target/start
rm -f target/start/*.png target/start/screens.txt target/start/log.txt
script=target/start/script.txt
: > "$script"
while [ $# -gt 0 ]; do
  case "$1" in
    --action) echo "action $2" >> "$script"; shift 2 ;;
    --link) echo "link $2" >> "$script"; shift 2 ;;
    --activity) echo "activity $2" >> "$script"; shift 2 ;;
    --broadcast) echo "broadcast $2" >> "$script"; shift 2 ;;
    --extra) echo "extra $2" >> "$script"; shift 2 ;;
    --photo|--camera) echo "${1#--} $(cd "$here" && realpath "$2")" >> "$script"; shift 2 ;;
    tap:*) echo "tap ${1#tap:}" >> "$script"; shift ;;
    type:*:*) rest=${1#type:}; echo "type ${rest%%:*} ${rest#*:}" >> "$script"; shift ;;
    type:*) echo "type  ${1#type:}" >> "$script"; shift ;;
    drag:*) rest=${1#drag:}; echo "drag ${rest%:*} ${rest##*:}" >> "$script"; shift ;;
    open:*) echo "open ${1#open:}" >> "$script"; shift ;;
    back) echo "back" >> "$script"; shift ;;
    *) echo "start.sh: unknown argument '$1'" >&2; exit 2 ;;
  esac
done
# the build's log goes to target/start/mvn.log; shown only when the run fails
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dsurefire.redirectTestOutputToFile=true \
  -Dstart.script="$PWD/$script" -Drobolectric.logging="$PWD/target/start/log.txt" > target/start/mvn.log 2>&1 || { cat target/start/mvn.log target/start/screens.txt 2>/dev/null; exit 1; }
cat target/start/screens.txt

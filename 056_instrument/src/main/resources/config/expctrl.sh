#!/bin/sh
# Starts the experiment-control program (expctrl) that sits next to this script.
cd "$(dirname "$0")" || exit 1
if [ -x ./expctrl ]; then
	exec ./expctrl
fi
echo "expctrl not found in $(pwd)" >&2
exit 1

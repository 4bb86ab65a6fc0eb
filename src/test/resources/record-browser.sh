#!/bin/sh
# Test stand-in for the desktop's web browser: records each URL it is asked to open.
echo "$1" >> "${LAUNCHED_URLS:-/dev/null}"

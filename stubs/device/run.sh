#!/bin/sh
# Stand-in for the device's files (a device is not rebuilt): runs a command in a private mount
# namespace where /proc/bus/input/devices lists the gamepads of stubs/device/devices,
# /system/usr/keylayout holds stubs/device/keylayout, and /data and /dev/input are fresh tmpfs.
# Needs root: bash stubs/device/run.sh COMMAND [ARGS...]
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p /system/usr/keylayout /data /dev/input
exec unshare -m sh -c '
  mount -t tmpfs tmpfs /proc/bus && mkdir /proc/bus/input && touch /proc/bus/input/devices &&
  mount --bind "$0/devices" /proc/bus/input/devices &&
  mount --bind "$0/keylayout" /system/usr/keylayout &&
  mount -t tmpfs tmpfs /data && mount -t tmpfs tmpfs /dev/input &&
  exec "$@"' "$here" "$@"

# Stand-in for a sound card: a PulseAudio server with a null sink, which plays in real time and
# which ALSA's default device (so Java Sound and JMF) reaches through libasound2-plugins.
# Source it before starting the player: the player finds the server through XDG_RUNTIME_DIR.
export XDG_RUNTIME_DIR="${XDG_RUNTIME_DIR:-/tmp/norbelor-sound}"
mkdir -p -m 700 "$XDG_RUNTIME_DIR"
pulseaudio --check 2>/dev/null || pulseaudio -D -n --exit-idle-time=-1 --load=module-null-sink \
  --load="module-native-protocol-unix auth-anonymous=1" 2>/dev/null

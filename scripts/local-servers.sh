#!/bin/sh
# Starts the real rsh and rexec servers on this machine for rcmd's tests, as root.
# Idempotent: installs Debian's rsh-server, rsh-client and openbsd-inetd when missing,
# makes the test account rcmdtest (password rcmdtest) and lets root in from this host.
set -e
if ! [ -x /usr/sbin/in.rshd ] || ! [ -x /usr/bin/netkit-rsh ] || ! [ -x /usr/sbin/inetd ]; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q rsh-server rsh-client openbsd-inetd
fi
id rcmdtest >/dev/null 2>&1 || useradd -m -s /bin/sh rcmdtest
echo rcmdtest:rcmdtest | chpasswd
for home in /root /home/rcmdtest; do
	printf 'localhost root\n%s root\n' "$(hostname)" > "$home/.rhosts"
	chmod 600 "$home/.rhosts"
	chown --reference="$home" "$home/.rhosts"
done
ss -ltn | grep -q ':514 ' || /usr/sbin/inetd

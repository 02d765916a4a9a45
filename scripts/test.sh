#!/usr/bin/env bash
# Builds the app and runs every test, then the discovery test inside a network namespace of its
# own (it broadcasts on the subnet of a non-loopback interface); the namespace is removed whatever
# the result.
set -eu
cd "$(dirname "$0")/.."
mvn -B test
ns=kmnet-$$
ip netns add "$ns"
trap 'ip netns del "$ns"' EXIT
ip netns exec "$ns" ip link set lo up
ip netns exec "$ns" ip link add v0 type veth peer name v1
ip netns exec "$ns" ip addr add 10.77.0.1/24 broadcast 10.77.0.255 dev v0
ip netns exec "$ns" ip link set v0 up
ip netns exec "$ns" ip link set v1 up
ip netns exec "$ns" mvn -o -B surefire:test -Dtest=DiscoverPrintersTest

#!/usr/bin/env bash
# Builds the app and runs every test.
set -eu
cd "$(dirname "$0")/.."
mvn -B test

#!/usr/bin/env bash
# Starts what the service needs (MariaDB, Redis, the stand-ins) and then the service on localhost:8080.
set -euo pipefail
cd "$(dirname "$0")"

if ! mariadb -uroot -e 'select 1' >/dev/null 2>&1; then
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
  for _ in $(seq 60); do mariadb -uroot -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -uroot -e 'CREATE DATABASE IF NOT EXISTS mhy DEFAULT CHARACTER SET utf8mb4'
redis-cli -h 127.0.0.1 ping >/dev/null 2>&1 || redis-server --daemonize yes --bind 127.0.0.1 --port 6379 --save "" --appendonly no

mvn -B -q package -DskipTests
mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=target
python3 stubs/http_standin.py >target/http_standin.log 2>&1 &
java -Dgreenmail.smtp.hostname=127.0.0.1 -Dgreenmail.smtp.port=3025 -Dgreenmail.users=mhy:mhy@localhost \
  -Dgreenmail.imap.hostname=127.0.0.1 -Dgreenmail.imap.port=3143 \
  -jar target/greenmail-standalone-1.6.15.jar >target/greenmail.log 2>&1 &
trap 'kill $(jobs -p) 2>/dev/null || true' EXIT
java -Duser.timezone=GMT+8 -Dhxmz.data=stubs/hxmz/data.json -jar target/mhy-1.0.0.jar

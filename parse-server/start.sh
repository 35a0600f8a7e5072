#!/usr/bin/env bash
# Starts the app's market server on this machine: PostgreSQL and parse-server on 127.0.0.1:1337,
# with the app's own appId and clientKey. Runs and tests point the app at it with
# -Daio.parseServer=http://127.0.0.1:1337/parse/
# New users are readable by all and writable only by themselves: the market shows each remote's
# author (name, opted-in contacts) to everyone.
set -euo pipefail
cd "$(dirname "$0")"
need=""
command -v pg_ctlcluster >/dev/null || need="$need postgresql"
command -v node >/dev/null || need="$need nodejs"
command -v npm >/dev/null || need="$need npm"
if [ -n "$need" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need
fi
[ -d node_modules/parse-server ] || npm install --no-audit --no-fund
# The machine's PostgreSQL cluster, whatever its version (15 on Debian 12, 17 on Debian 13).
read -r pg_version pg_cluster _ < <(pg_lsclusters -h | head -n 1)
pg_ctlcluster "$pg_version" "$pg_cluster" start 2>/dev/null || true
su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='aio'\"" | grep -q 1 \
  || su postgres -c "psql -c \"CREATE ROLE aio LOGIN PASSWORD 'aio'\""
su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname='aio'\"" | grep -q 1 \
  || su postgres -c "createdb -O aio aio"
mkdir -p files
cat > config.json <<JSON
{
  "appId": "YOUR_PARSE_APPLICATION_ID",
  "clientKey": "YOUR_PARSE_CLIENT_KEY",
  "masterKey": "local-master-key",
  "databaseURI": "postgres://aio:aio@127.0.0.1:5432/aio",
  "port": 1337,
  "mountPath": "/parse",
  "serverURL": "http://127.0.0.1:1337/parse",
  "allowClientClassCreation": true,
  "enforcePrivateUsers": false,
  "filesAdapter": {"module": "@parse/fs-files-adapter", "options": {"filesSubDirectory": "$PWD/files"}}
}
JSON
nohup node node_modules/parse-server/bin/parse-server config.json > server.log 2>&1 &
echo $! > server.pid
for i in $(seq 1 60); do
  curl -s http://127.0.0.1:1337/parse/health | grep -q ok && { echo "parse-server running on http://127.0.0.1:1337/parse"; exit 0; }
  sleep 1
done
cat server.log; exit 1

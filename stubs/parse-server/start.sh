#!/usr/bin/env bash
# Starts the local backend: a PostgreSQL 15 + PostGIS cluster on 127.0.0.1:$PGPORT (socket in $DATA_DIR)
# and Parse Server (node index.js) on 127.0.0.1:$PORT, both in the background. Idempotent; run as root from any cwd.
# Env: DATA_DIR (default stubs/parse-server/.data), PORT (1337), PGPORT (5433), MASTER_KEY (see index.js).
# Works inside a network namespace with only lo up, provided the packages and node_modules are already installed.
set -euo pipefail
HERE=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
DATA_DIR=$(realpath -m "${DATA_DIR:-$HERE/.data}")
PORT=${PORT:-1337}
PGPORT=${PGPORT:-5433}
PGBIN=/usr/lib/postgresql/15/bin
PGDATA=$DATA_DIR/pg
PIDFILE=$DATA_DIR/server.pid
LOG=$DATA_DIR/server.log
export DATA_DIR PORT DATABASE_URI=${DATABASE_URI:-postgres://parse:parse@127.0.0.1:$PGPORT/parse}

healthy() {
  node -e "fetch('http://127.0.0.1:$PORT/parse/health').then(r => r.json())
    .then(j => process.exit(j.status === 'ok' ? 0 : 1), () => process.exit(1))" 2>/dev/null
}
running() { [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; }
fail() { echo "start.sh: $*" >&2; [ -f "$LOG" ] && tail -n 40 "$LOG" >&2; exit 1; }

if running && healthy; then echo "parse-server already running on http://127.0.0.1:$PORT/parse"; exit 0; fi

# PostgreSQL 15 with PostGIS
if [ ! -x "$PGBIN/postgres" ] || [ ! -f /usr/share/postgresql/15/extension/postgis.control ]; then
  pkgs=(postgresql-15 postgresql-15-postgis-3)
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y --no-install-recommends --no-upgrade "${pkgs[@]}" ||
    { apt-get update && apt-get install -y --no-install-recommends --no-upgrade "${pkgs[@]}"; } ||
    fail "could not install ${pkgs[*]}"
fi
mkdir -p "$DATA_DIR"
chown postgres:postgres "$DATA_DIR"
pg() { runuser -u postgres -- "$PGBIN/$@"; }
if [ ! -f "$PGDATA/PG_VERSION" ]; then
  pg initdb -D "$PGDATA" -U postgres -A trust -E UTF8 --locale=C.UTF-8 >/dev/null || fail "initdb failed"
fi
if ! pg pg_ctl -D "$PGDATA" status >/dev/null 2>&1; then
  pg pg_ctl -D "$PGDATA" -l "$DATA_DIR/postgres.log" -w -t 60 \
    -o "-c listen_addresses=127.0.0.1 -p $PGPORT -k $DATA_DIR" start >/dev/null ||
    { tail -n 20 "$DATA_DIR/postgres.log" >&2; fail "PostgreSQL did not start"; }
fi
sql() { PGOPTIONS="-c client_min_messages=warning" "$PGBIN/psql" -h "$DATA_DIR" -p "$PGPORT" -U postgres -v ON_ERROR_STOP=1 -qtA "$@"; }
[ -n "$(sql -d postgres -c "select 1 from pg_roles where rolname = 'parse'")" ] ||
  sql -d postgres -c "create role parse login password 'parse'"
[ -n "$(sql -d postgres -c "select 1 from pg_database where datname = 'parse'")" ] ||
  sql -d postgres -c "create database parse owner parse"
sql -d parse -c "create extension if not exists postgis"

# node_modules, reinstalled when package-lock.json changed since the last npm ci
cd "$HERE"
if [ ! -d node_modules ] || ! cmp -s package-lock.json node_modules/.installed-package-lock.json; then
  npm ci --prefer-offline --no-audit --no-fund || fail "npm ci failed (it needs the registry or a filled npm cache)"
  cp package-lock.json node_modules/.installed-package-lock.json
fi

# Parse Server
if ! running; then
  healthy && fail "port $PORT is already served by another Parse Server"
  setsid bash -c 'echo $$ > "$1"; exec node index.js' _ "$PIDFILE" > "$LOG" 2>&1 < /dev/null &
  sleep 0.2
fi
for _ in $(seq 1 120); do
  if healthy; then echo "parse-server running on http://127.0.0.1:$PORT/parse (data in $DATA_DIR)"; exit 0; fi
  running || fail "parse-server exited"
  sleep 0.5
done
fail "parse-server did not answer /parse/health within 60 s"

#!/usr/bin/env bash
# Stops what start.sh started for this DATA_DIR: the node Parse Server, then the PostgreSQL cluster. Idempotent.
set -uo pipefail
HERE=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
DATA_DIR=$(realpath -m "${DATA_DIR:-$HERE/.data}")
PIDFILE=$DATA_DIR/server.pid

if [ -f "$PIDFILE" ]; then
  pid=$(cat "$PIDFILE")
  if kill "$pid" 2>/dev/null; then
    for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
    kill -9 "$pid" 2>/dev/null
  fi
  rm -f "$PIDFILE"
fi
if [ -f "$DATA_DIR/pg/PG_VERSION" ] &&
   runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$DATA_DIR/pg" status >/dev/null 2>&1; then
  runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$DATA_DIR/pg" -m fast -w stop >/dev/null
fi
echo "parse-server stopped (data kept in $DATA_DIR)"

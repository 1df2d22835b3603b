#!/usr/bin/env bash
# Construit puis lance les deux stand-ins (connexion OIDC, API UnionFlow) en arrière-plan et le client
# web au premier plan. Ports par défaut : client 8082, API 8085, connexion 8180.
set -euo pipefail
cd "$(dirname "$0")"
CLIENT_PORT=${CLIENT_PORT:-8082}
API_PORT=${API_PORT:-8085}
OIDC_PORT=${OIDC_PORT:-8180}
mkdir -p target

mvn -B -q -f stubs/backend/pom.xml package -DskipTests
mvn -B -q package -DskipTests

mvn -B -q -f stubs/oidc/pom.xml exec:exec -Doidc.port="$OIDC_PORT" > target/oidc.log 2>&1 &
PIDS=$!
QUARKUS_HTTP_PORT=$API_PORT \
UNIONFLOW_OIDC_TOKEN_URL=http://localhost:$OIDC_PORT/unionflow/token \
UNIONFLOW_CLIENT_URL=http://localhost:$CLIENT_PORT \
  java -jar stubs/backend/target/quarkus-app/quarkus-run.jar > target/api.log 2>&1 &
PIDS="$PIDS $!"
trap 'kill $PIDS 2>/dev/null' EXIT
until curl -sf "http://localhost:$OIDC_PORT/unionflow/.well-known/openid-configuration" > /dev/null; do sleep 1; done

QUARKUS_HTTP_PORT=$CLIENT_PORT \
UNIONFLOW_BACKEND_URL=http://localhost:$API_PORT \
QUARKUS_OIDC_AUTH_SERVER_URL=http://localhost:$OIDC_PORT/unionflow \
  java -jar target/quarkus-app/quarkus-run.jar

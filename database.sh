#!/usr/bin/env bash
# Installs MariaDB where missing, starts it with lower_case_table_names=1 where it isn't running,
# and loads the schema (src/main/resources/crawler.sql).
set -e
cd "$(dirname "$0")"
sudo=""; [ "$(id -u)" = 0 ] || sudo=sudo
if ! command -v mariadbd >/dev/null; then
  $sudo apt-get update -q
  $sudo env DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! $sudo mariadb-admin ping >/dev/null 2>&1; then
  $sudo mkdir -p /run/mysqld
  $sudo chown mysql:mysql /run/mysqld
  $sudo sh -c 'nohup mariadbd --user=mysql --lower-case-table-names=1 >/dev/null 2>&1 &'
  for i in $(seq 60); do $sudo mariadb-admin ping >/dev/null 2>&1 && break; sleep 0.5; done
fi
[ "$($sudo mariadb -N -e 'select @@lower_case_table_names')" = 1 ] || { echo "MariaDB runs without lower_case_table_names=1: stop it and run this again" >&2; exit 1; }
$sudo mariadb < src/main/resources/crawler.sql

-- The schema `crawler` that DBCrawler's SQL names, and the user that database.properties names.
-- MariaDB runs with lower_case_table_names=1, so crawler.Torrents and crawler.torrents are one table.
CREATE DATABASE IF NOT EXISTS crawler;
USE crawler;

CREATE TABLE IF NOT EXISTS links (
  ID INT NOT NULL PRIMARY KEY,
  Link VARCHAR(768) NOT NULL,
  Visited INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS safelist (
  Link VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS discoveredlinks (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Link VARCHAR(768) NOT NULL UNIQUE,
  Visited INT NOT NULL DEFAULT 0,
  ParentId BIGINT NOT NULL DEFAULT 0,
  Type VARCHAR(20)
);

CREATE TABLE IF NOT EXISTS torrents (
  ID INT NOT NULL PRIMARY KEY,
  HashCode CHAR(40) NOT NULL UNIQUE,
  Link TEXT NOT NULL,
  TorrentName TEXT NOT NULL,
  Seeds INT,
  Peers INT,
  Tracker TEXT,
  Rating INT,
  Size VARCHAR(30),
  Downloaded INT,
  CreationDate VARCHAR(40),
  Comments TEXT
);

CREATE TABLE IF NOT EXISTS announcedetails (
  ID INT NOT NULL PRIMARY KEY,
  AnnounceURL TEXT NOT NULL,
  TorrentID INT NOT NULL,
  Seeds INT,
  Peers INT,
  Downloaded INT
);

CREATE TABLE IF NOT EXISTS filedetails (
  ID INT NOT NULL PRIMARY KEY,
  Files TEXT,
  TorrentID INT NOT NULL,
  Size VARCHAR(30)
);

CREATE USER IF NOT EXISTS 'eltato'@'localhost' IDENTIFIED BY 'eltato';
GRANT ALL ON crawler.* TO 'eltato'@'localhost';

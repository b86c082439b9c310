CREATE TABLE players (
	player VARCHAR(16) PRIMARY KEY,
	opped VARCHAR(5) DEFAULT 'false',
	banned VARCHAR(5) DEFAULT 'false',
	warnings INT DEFAULT 0,
	logins INT DEFAULT 0,
	quits INT DEFAULT 0,
	kills INT DEFAULT 0,
	deaths INT DEFAULT 0,
	lastseen TIMESTAMP NULL
);

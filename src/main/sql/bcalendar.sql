-- bcalendar.db: filled in by the data work
CREATE TABLE android_metadata (locale TEXT);

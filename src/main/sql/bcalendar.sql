-- bcalendar.db: festivals for the date headers (LunarDatabase.findFestival)
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');
-- smonth is 0-based (Calendar.MONTH, as the caller passes it); nmonth/ndate lunar; cycle 4 solar date, 6 lunar date, 7 nth weekday (day_of_week 1 = Sunday)
CREATE TABLE bmemo (id INTEGER PRIMARY KEY, smonth INTEGER, sdate INTEGER, nmonth INTEGER, ndate INTEGER, week_of_month INTEGER, day_of_week INTEGER, cycle INTEGER, time INTEGER, country TEXT, title TEXT, createtime INTEGER);
INSERT INTO bmemo(smonth,sdate,nmonth,ndate,week_of_month,day_of_week,cycle,title,time,country,createtime) VALUES
(0,1,NULL,NULL,NULL,NULL,4,'元旦',0,'1',1),
(2,8,NULL,NULL,NULL,NULL,4,'妇女节',0,'1',2),
(2,12,NULL,NULL,NULL,NULL,4,'植树节',0,'1',3),
(4,1,NULL,NULL,NULL,NULL,4,'劳动节',0,'1',4),
(5,1,NULL,NULL,NULL,NULL,4,'儿童节',0,'1',5),
(9,1,NULL,NULL,NULL,NULL,4,'国庆节',0,'1',6),
(NULL,NULL,1,1,NULL,NULL,6,'春节',0,'1',7),
(NULL,NULL,1,15,NULL,NULL,6,'元宵节',0,'1',8),
(NULL,NULL,5,5,NULL,NULL,6,'端午节',0,'1',9),
(NULL,NULL,7,7,NULL,NULL,6,'七夕',0,'1',10),
(NULL,NULL,8,15,NULL,NULL,6,'中秋节',0,'1',11),
(NULL,NULL,9,9,NULL,NULL,6,'重阳节',0,'1',12),
(4,NULL,NULL,NULL,2,1,7,'母亲节',0,'1',13),
(5,NULL,NULL,NULL,3,1,7,'父亲节',0,'1',14);

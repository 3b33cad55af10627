-- Provinces, cities and districts (GB/T 2260 codes) shipped as res/raw/welnelio_commonmodule.db
-- (read by shareModule db/ProvinceDBHelper, CityDBHelper, AreaDBHelper, version 1).
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('zh_CN');
CREATE TABLE province (_id INTEGER PRIMARY KEY AUTOINCREMENT, provincename TEXT, provincecode TEXT);
CREATE TABLE city (_id INTEGER PRIMARY KEY AUTOINCREMENT, cityname TEXT, citycode TEXT, provincecode TEXT);
CREATE TABLE area (_id INTEGER PRIMARY KEY AUTOINCREMENT, areaname TEXT, areacode TEXT, citycode TEXT);
INSERT INTO province (provincename, provincecode) VALUES
('北京市', '110000'),
('上海市', '310000'),
('江苏省', '320000'),
('广东省', '440000');
INSERT INTO city (cityname, citycode, provincecode) VALUES
('北京市', '110100', '110000'),
('上海市辖区', '310100', '310000'),
('南京市', '320100', '320000'),
('苏州市', '320500', '320000'),
('广州市', '440100', '440000'),
('深圳市', '440300', '440000');
INSERT INTO area (areaname, areacode, citycode) VALUES
('东城区', '110101', '110100'),
('西城区', '110102', '110100'),
('朝阳区', '110105', '110100'),
('丰台区', '110106', '110100'),
('海淀区', '110108', '110100'),
('黄浦区', '310101', '310100'),
('徐汇区', '310104', '310100'),
('长宁区', '310105', '310100'),
('静安区', '310106', '310100'),
('浦东新区', '310115', '310100'),
('玄武区', '320102', '320100'),
('秦淮区', '320104', '320100'),
('建邺区', '320105', '320100'),
('鼓楼区', '320106', '320100'),
('虎丘区', '320505', '320500'),
('吴中区', '320506', '320500'),
('相城区', '320507', '320500'),
('姑苏区', '320508', '320500'),
('荔湾区', '440103', '440100'),
('越秀区', '440104', '440100'),
('海珠区', '440105', '440100'),
('天河区', '440106', '440100'),
('白云区', '440111', '440100'),
('罗湖区', '440303', '440300'),
('福田区', '440304', '440300'),
('南山区', '440305', '440300'),
('宝安区', '440306', '440300');

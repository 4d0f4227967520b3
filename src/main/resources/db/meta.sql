create table if not exists T_META_FORMDESIGN (FID varchar(36), FNUMBER varchar(50), FMODELTYPE varchar(50), FENTITYID varchar(36));
create table if not exists T_META_FORMDESIGN_L (FID varchar(36), FLOCALEID varchar(10), FNAME varchar(80));

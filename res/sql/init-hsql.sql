-- SISSy's tables for HSQLDB; empty-hsql.sql drops them first.
-- Ids are model element ids, unique over all tables: an element's row in TTypes, TFunctions, TVariables or
-- TPackages has the Id of its rows in TModelElements, TSourceEntities and TMembers. -1 refers to nothing.
-- Kinds (TModelElements.KindOfElement and the KindOf... columns):
--   18 package; 33 class, 34 interface;
--   49 global function, 50 method, 51 constructor, 52 destructor, 53 unit initialization,
--   54 unit finalization, 55 property accessor made by SISSy; 63 global variable, 65 attribute, 66 property.
-- Visibility (TMembers.Visibility): 145 public, 146 protected, 147 published, 148 package (Java), 149 private.
-- KISSy adds the columns malus, url, projectId and status itself after each export.

CREATE TABLE TModelElements (Id INTEGER PRIMARY KEY, Name VARCHAR(1024), KindOfElement INTEGER, Status INTEGER DEFAULT 1);
CREATE TABLE TPackages (Id INTEGER PRIMARY KEY, Name VARCHAR(1024), FullName VARCHAR(2048), ParentPackageId INTEGER DEFAULT -1);
CREATE TABLE TTypes (Id INTEGER PRIMARY KEY, Name VARCHAR(1024), KindOfType INTEGER, PackageId INTEGER,
  ClassId INTEGER DEFAULT -1);
CREATE TABLE TInheritance (SubTypeId INTEGER, SuperTypeId INTEGER);
CREATE TABLE TFunctions (Id INTEGER PRIMARY KEY, Name VARCHAR(1024), KindOfFunction INTEGER, PackageId INTEGER,
  ClassId INTEGER DEFAULT -1, OverriddenId INTEGER DEFAULT -1, IsStatic INTEGER DEFAULT 0, PropertyId INTEGER DEFAULT -1);
CREATE TABLE TVariables (Id INTEGER PRIMARY KEY, Name VARCHAR(1024), KindOfVariable INTEGER, PackageId INTEGER,
  ClassId INTEGER DEFAULT -1);
CREATE TABLE TProperties (Id INTEGER PRIMARY KEY, GetterId INTEGER DEFAULT -1, SetterId INTEGER DEFAULT -1);
CREATE TABLE TMembers (Id INTEGER PRIMARY KEY, Visibility INTEGER);
CREATE TABLE TSignatures (FunctionId INTEGER, Signature VARCHAR(4096));
CREATE TABLE TFunctionAccesses (FunctionId INTEGER, TargetFunctionId INTEGER);
CREATE TABLE TVariableAccesses (FunctionId INTEGER, TargetVariableId INTEGER);
CREATE TABLE TFiles (Id INTEGER PRIMARY KEY, Pathname VARCHAR(2048));
CREATE TABLE TSourceEntities (Id INTEGER PRIMARY KEY, SourceFileId INTEGER DEFAULT -1, AssemblyFileId INTEGER DEFAULT -1,
  StartLine INTEGER, EndLine INTEGER, StartChar INTEGER, EndChar INTEGER);
CREATE TABLE TImports (FileId INTEGER, TargetId INTEGER);
CREATE TABLE TAbstractions (Id INTEGER PRIMARY KEY, Name VARCHAR(1024));
CREATE TABLE TAbstractionElements (AbstractionId INTEGER, ElementId INTEGER);
CREATE TABLE TConstants (Name VARCHAR(64), Value INTEGER);
INSERT INTO TConstants VALUES ('STATUS_NORMAL', 1);
INSERT INTO TConstants VALUES ('VISIBILITY_PUBLIC', 145);

-- KISSy's own tables
CREATE TABLE TRelevanceFeedback (FileId INTEGER, Keyword VARCHAR(1024), Clicks INTEGER);
CREATE TABLE TRepoTimes (Url VARCHAR(2048), Time BIGINT);
CREATE TABLE TResultLengths (Name VARCHAR(1024), Hits INTEGER);
CREATE TABLE TProjects (Id INTEGER, NumberOfFiles INTEGER, RefProjects INTEGER);
CREATE TABLE TDummyTable (Dummy INTEGER);
INSERT INTO TDummyTable VALUES (0);

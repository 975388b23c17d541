program Zoo;

{$APPTYPE CONSOLE}

uses
  SysUtils,
  Animals in 'Animals.pas',
  Pets in 'Pets.pas';

var
  A: TAnimal;
  T: Double;
  Name: string;

begin
  A := TDog.Create('Rex');
  T := 1.5;
  WriteLn(A.Name, ' ', T:8:2);
  A.Speak;
  with TCat.Create('Tom') do
    Speak;
  if A is TDog then
    TDog(A).Fetch;
  Feed(A, 2);
  Feed(A, 'meat');
  for Name in Names do
    WriteLn(Name + ^M + 'abc'[2]);
end.

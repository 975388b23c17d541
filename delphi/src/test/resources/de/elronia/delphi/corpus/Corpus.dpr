program Corpus;

{$APPTYPE CONSOLE}

uses
  SysUtils,
  Statements in 'Statements.pas',
  Expressions in 'Expressions.pas';

var
  A: array[0..9] of Integer;

begin
  Fill(A);
  WriteLn(Classify('x'), Evaluate(nil, nil));
end.

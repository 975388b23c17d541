unit Expressions;

interface

type
  PNode = ^TNode;
  TNode = record
    Value: Integer;
    Next: PNode;
  end;
  TDigits = set of '0'..'9';

const
  One: array[0..0] of Integer = (5);
  Pairs: array[0..1, 0..1] of Byte = ((1, 2), (3, 4));
  Crlf = #13#10;
  Quote = 'it''s';

function Evaluate(Node: PNode; S: TObject): Boolean;

implementation

uses Statements;

function Evaluate(Node: PNode; S: TObject): Boolean;
var
  X, Y: Integer;
  D: Double;
  P: Pointer;
  Digits: TDigits;
  Name: string;
begin
  X := 1 + 2 * 3 - -4 div 2 mod 3 shl 1;
  Y := (X + 1) * (X - 1) xor not X and $FF or X shr 2;
  D := X / 2 + 1.5E3;
  Result := (X > Y) and (X <= 10) or not (Y <> 0) and (X >= Y) and (D < 1) = True;
  Digits := ['0'..'5', '7'];
  Result := Result and ('3' in Digits) and (S is TCounter);
  Name := Quote + Crlf + #9 + 'x';
  P := @X;
  Node^.Value := Integer(P^) + Byte(Name[1]);
  Node^.Next := nil;
  Node.Next^.Next := PNode(P);
  X := Length(Name) + Ord(Name(.2.)) + One[0] + Pairs[1, 0];
  X := (S as TCounter).Total + TCounter(S).Total;
  Name := string(P) + IntToStr(Statements.Classify('a'));
  Result := Assigned(Node) and (Node^.Next <> nil);
end;

end.
